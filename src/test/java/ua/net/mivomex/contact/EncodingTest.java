/*
 * Checks the share-code format through its public entry points: each field decoder, the display
 * mask, the camera Scanner, and Decoder's check of a whole code. Expected encodings are fixed
 * strings, so any change to the format fails an equality before a round trip can hide it. Most
 * cases go through assertRoundTrip, and the rest probe lossy or rejected input directly.
 */
package ua.net.mivomex.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import ua.net.mivomex.contact.encoding.Decoder;
import ua.net.mivomex.contact.encoding.EncodeFunctions;
import ua.net.mivomex.contact.encoding.FieldDecoder;
import ua.net.mivomex.contact.encoding.FieldDecoderManager;
import ua.net.mivomex.contact.encoding.Scanner;
import ua.net.mivomex.contact.field.Contact;
import ua.net.mivomex.contact.field.ContactField;
import ua.net.mivomex.contact.field.Field;
import ua.net.mivomex.contact.field.SocialProfile;

/** The share-code format: field encodings, masking, the scanner's repairs and the code checks. */
@RunWith(RobolectricTestRunner.class)
public class EncodingTest {

    /** Name "Bob" and phone "+12", unmasked. */
    private static final String BOB = "050eb#u1ob&13055#3c&zk0";

    @Test
    public void freeTextKeepsBaseCharsAndEscapesTheRest() {
        // 'A' as ASCII "#t1", 'é' as UTF-16 "@00e9", ' ' as "#w0"; 12 chars, char sum 886 ("qm").
        assertRoundTrip(Field.NAME, new ContactField("Aé b"), "0c0qm#t1@00e9#w0b");
        // An empty name encodes to null, not to an empty string.
        assertNull(FieldDecoderManager.getFieldDecoder(Field.NAME).encodeField(new ContactField("")));
    }

    @Test
    public void phoneKeepsLeadingZerosAndSignsAndPacksDigits() {
        assertRoundTrip(Field.PHONE, new ContactField("00+12*3#"), "1c05g#2#2#3c#43#5");
        // Other chars are dropped.
        FieldDecoder phone = FieldDecoderManager.getFieldDecoder(Field.PHONE);
        // Spaces, brackets and dashes are removed and the leading '+' stays, so a formatted number
        // decodes to its bare form.
        assertEquals("+380441234567",
                phone.getDecodedValue(phone.encodeField(new ContactField("+38 (044) 123-45-67"))).getValue());
    }

    @Test
    public void freeTextKeepsBothHalvesOfAnEmoji() {
        // U+1F600 is the UTF-16 pair d83d de00, each half escaped on its own.
        assertRoundTrip(Field.NAME, new ContactField("\uD83D\uDE00"), "0a0ck@d83d@de00");
    }

    @Test
    public void phoneKeepsZerosAfterASign() {
        // The service code *#06# keeps the zero after '#' as "#2".
        assertRoundTrip(Field.PHONE, new ContactField("*#06#"), "1906b#4#5#26#5");
    }

    @Test
    public void dateKeepsLeadingZeroAndNeedsEightDigits() {
        assertRoundTrip(Field.BIRTHDAY, new ContactField("05/03/1990"), "j601f#ipuz2");
        FieldDecoder date = FieldDecoderManager.getFieldDecoder(Field.BIRTHDAY);
        // A date with fewer than eight digits still encodes. It decodes to an empty value and
        // fails the value check, so a short birthday is caught when the code is read.
        String shortDate = date.encodeField(new ContactField("1/2/3"));
        assertEquals("", date.getDecodedValue(shortDate).getValue());
        assertFalse(date.isValueEncodedCorrectly(shortDate));
    }

    @Test
    public void uriDropsWhitespaceAndEscapesOtherChars() {
        FieldDecoder uri = FieldDecoderManager.getFieldDecoder(Field.URI);
        // URI decoding loses the space, so the test compares with the stripped value and not the
        // input, unlike a round trip.
        String encoded = uri.encodeField(new ContactField("a b.C"));
        assertEquals("9802gab#a1#v1", encoded);
        assertEquals("ab.C", uri.getDecodedValue(encoded).getValue());
    }

    @Test
    public void socialProfileCarriesItsKindFirst() {
        // The profile kind is written before the text, and a kind that maps to no profile fails
        // the value check.
        assertRoundTrip(Field.SOCIAL_PROFILE, new ContactField("me", SocialProfile.TWITTER), "e40eat0me");
        // Kind 35 + 9 * 36 is no profile.
        assertFalse(FieldDecoderManager.getFieldDecoder(Field.SOCIAL_PROFILE).isValueEncodedCorrectly("e40eaz9me"));
    }

    @Test
    public void maskShowsLookAlikesAsCapitalsAndUnmaskReadsStrayOnesAsDigits() {
        // Unmasking reverses masking. It also turns stray look-alikes into digits: in "l0o", l
        // becomes 1 and o becomes 0, giving "100".
        assertEquals("TYT0", EncodeFunctions.maskCode("lol0"));
        assertEquals("lol0", EncodeFunctions.unmaskCode("TYT0"));
        assertEquals("100", EncodeFunctions.unmaskCode("l0o"));
    }

    @Test
    public void scannerRepairsMisreadCharsAndDropsFramesOfWrongLength() {
        // Name "6", phone "+12"; the camera reads 0 as O, 1 as I, 6 as ó, c as C, z as Z.
        Scanner scanner = new Scanner();
        // One complete frame is enough to finish the scan, and the scanned text holds the repaired
        // chars, not the raw camera reading.
        scanner.processText("O1Oi1ó&I3O55#3C&Zg0");
        assertTrue(scanner.isScanFinished());
        assertEquals("010i16&13055#3c&zg0", scanner.getScannedText());

        // The first frame has one char removed from the name and the second is a seven-char
        // prefix. Both are dropped, so the scan never finishes.
        Scanner cut = new Scanner();
        cut.processText(BOB.replace("#u1ob", "#u1o"));
        cut.processText(BOB.substring(0, 7));
        assertFalse(cut.isScanFinished());
    }

    @Test
    public void encodingCheckRejectsEveryBrokenPart() {
        // Each case below alters one part of the valid BOB code, and the message names the check
        // that must catch it.
        assertTrue(Decoder.isEncodingCorrect(BOB));
        assertFalse("no name first", Decoder.isEncodingCorrect("13055#3c&z90"));
        assertFalse("total length", Decoder.isEncodingCorrect(BOB.replace("zk0", "zj0")));
        assertFalse("field length", Decoder.isEncodingCorrect(BOB.replace("050eb", "040eb")));
        assertFalse("field char sum", Decoder.isEncodingCorrect(BOB.replace("#u1ob", "#u1oc")));
        assertFalse("unknown field", Decoder.isEncodingCorrect(BOB.replace("13055", "y3055")));
        // Same length and char sum as "#3c", but '#c' is no phone sign.
        assertFalse("phone value", Decoder.isEncodingCorrect(BOB.replace("#3c", "#c3")));
        // The contact is built from field ids and encoded whole. encodeFields still returns a code
        // for the short date, and only the whole-code check rejects it.
        Map<Integer, ContactField> fields = new HashMap<>();
        fields.put(Field.NAME.id, new ContactField("Bob"));
        fields.put(Field.BIRTHDAY.id, new ContactField("1/2/3"));
        assertFalse("date value", Decoder.isEncodingCorrect(Decoder.encodeFields(new Contact(1, fields))));
    }

    /**
     * Requires the exact encoding and a passing value check, then decodes and compares both the
     * text and the social profile, so a profile lost in decoding also fails.
     */
    private static void assertRoundTrip(Field field, ContactField value, String expected) {
        FieldDecoder decoder = FieldDecoderManager.getFieldDecoder(field);
        String encoded = decoder.encodeField(value);
        assertEquals(expected, encoded);
        assertTrue(decoder.isValueEncodedCorrectly(encoded));
        ContactField back = decoder.getDecodedValue(encoded);
        assertEquals(value.getValue(), back.getValue());
        assertEquals(value.getSocialProfile(), back.getSocialProfile());
    }
}
