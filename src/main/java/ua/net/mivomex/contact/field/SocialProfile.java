/*
 * Fixed catalogue of social networks a contact can link to, each pairing a stable numeric id, an
 * icon drawable and a display label. Both lookups scan values() in order and return null when
 * nothing matches, so callers must handle a missing profile. The numeric id, not the enum ordinal,
 * is what the vCard import decodes back into a profile.
 */
package ua.net.mivomex.contact.field;

import ua.net.mivomex.contact.R;

@SuppressWarnings("SpellCheckingInspection")
public enum SocialProfile {
    DESIGNS99(0, R.drawable.ic_99designs, "99Designs"),
    ARTSTATION(1, R.drawable.ic_artstation, "Artstation"),
    BEHANCE(2, R.drawable.ic_behance, "Behance"),
    CODEPEN(3, R.drawable.ic_codepen, "CodePen"),
    DISCORD(4, R.drawable.ic_discord, "Discord"),
    DRIBBBLE(5, R.drawable.ic_dribbble, "Dribbble"),
    ENVATO(6, R.drawable.ic_envato, "Envato"),
    ETSY(7, R.drawable.ic_etsy, "Etsy"),
    FACEBOOK(8, R.drawable.ic_facebook, "Facebook"),
    FIVERR(9, R.drawable.ic_fiverr, "Fiverr"),
    FREELANCER(10, R.drawable.ic_freelancer, "Freelancer"),
    GITHUB(11, R.drawable.ic_github, "Github"),
    INSTAGRAM(12, R.drawable.ic_instagram, "Instagram"),
    LINKEDIN(13, R.drawable.ic_linkedin, "LinkedIn"),
    MEDIUM(14, R.drawable.ic_medium, "Medium"),
    PINTEREST(15, R.drawable.ic_pinterest, "Pinterest"),
    QQ(16, R.drawable.ic_qq, "QQ"),
    QZONE(17, R.drawable.ic_qzone, "Qzone"),
    REDDIT(18, R.drawable.ic_reddit, "Reddit"),
    SHUTTERSTOCK(19, R.drawable.ic_shutterstock, "Shutterstock"),
    SINA_WEIBO(20, R.drawable.ic_sina_weibo, "Sina Weibo"),
    SKETCHFAB(21, R.drawable.ic_sketchfab, "Sketchfab"),
    SKYPE(22, R.drawable.ic_skype, "Skype"),
    SNAPCHAT(23, R.drawable.ic_snapchat, "Snapchat"),
    SOUNDCLOUD(24, R.drawable.ic_soundcloud, "SoundCloud"),
    STEAM(25, R.drawable.ic_steam, "Steam"),
    TELEGRAM(26, R.drawable.ic_telegram, "Telegram"),
    TIKTOK(27, R.drawable.ic_tiktok, "TikTok"),
    TUMBLR(28, R.drawable.ic_tumblr, "Tumblr"),
    TWITTER(29, R.drawable.ic_twitter, "Twitter"),
    UPWORK(30, R.drawable.ic_upwork, "Upwork"),
    VIBER(31, R.drawable.ic_viber, "Viber"),
    VIMEO(32, R.drawable.ic_vimeo, "Vimeo"),
    VK(33, R.drawable.ic_vk, "VK"),
    WE_CHAT(34, R.drawable.ic_wechat, "WeChat"),
    WHATSAPP(35, R.drawable.ic_whatsapp, "WhatsApp"),
    YOUTUBE(36, R.drawable.ic_youtube, "YouTube");

    /**
     * Stable numeric key used by getById. The constants number it 0 to 36 in declaration order,
     * but lookup goes by this field and not by ordinal(), so reordering constants keeps stored ids
     * valid as long as the numbers stay.
     */
    public final int id;
    public final int drawableId;
    /**
     * Display label, matched exactly and case-sensitively by getByName. As a field it does not
     * replace Enum.name(), so name() still returns the constant identifier such as SINA_WEIBO
     * while this holds "Sina Weibo".
     */
    public final String name;

    SocialProfile(int id, int drawableId, String name) {
        this.id = id;
        this.drawableId = drawableId;
        this.name = name;
    }

    /**
     * Linear search over all 37 constants; an id outside 0 to 36, for example 40, returns null
     * rather than throwing.
     */
    public static SocialProfile getById(int id) {
        for (SocialProfile profile : SocialProfile.values()) {
            if (profile.id == id)
                return profile;
        }

        return null;
    }

    /**
     * Null returns early because equals is called on each label with the argument. The match is
     * case-sensitive, so "github" finds nothing while "Github" finds GITHUB.
     */
    public static SocialProfile getByName(String name) {
        if (name == null)
            return null;

        for (SocialProfile profile : SocialProfile.values()) {
            if (profile.name.equals(name))
                return profile;
        }

        return null;
    }

}
