/*
 * Pairs a phone number with its Contact and an optional last call date so phone lists can be
 * sorted. compareTo puts called numbers first, most recent call first, and falls back to the
 * contact name. lastCallDate starts null and is set later through setLastCallDate.
 */
package ua.net.mivomex.contact.field;

import java.util.Date;

/**
 * Wrapper for a phone number.
 * Mainly uses to use ordering by name and lastCallDate
 */
public class Phone implements Comparable<Phone> {

    private Contact contact;
    private String phone;
    private Date lastCallDate;

    public Phone(Contact contact, String phone) {
        this.contact = contact;
        this.phone = phone;
    }

    public Contact getContact() {
        return contact;
    }

    public String getPhone() {
        return phone;
    }

    public Date getLastCallDate() {
        return lastCallDate;
    }

    public void setLastCallDate(Date lastCallDate) {
        this.lastCallDate = lastCallDate;
    }

    @Override
    public int compareTo(Phone o) {
        if (this == o) {
            return 0;
        } else {
            // compare by last call date, if it is null compare by name
            // descending order
            int lastCallsComparison = compareLastCallDates(o);
            if (lastCallsComparison != 0) {
                return lastCallsComparison;
            } else {
                return compareNames(o);
            }
        }
    }

    /**
     * Sorts descending by date with nulls last: calling o.compareTo(this) reverses Date's natural
     * order. Example: a call an hour ago sorts before a call a day ago, and both sort before a
     * phone never called.
     */
    private int compareLastCallDates(Phone o) {
        if (this == o) {
            return 0;
        } else {
            if (getLastCallDate() == null && o.getLastCallDate() == null) {
                return 0;
            } else if (getLastCallDate() == null) {
                return 1;
            } else if (o.getLastCallDate() == null) {
                return -1;
            } else {
                return o.getLastCallDate().compareTo(getLastCallDate());
            }
        }
    }

    /**
     * Sorts ascending by String.compareTo on contact names, with nulls last. The comparison is
     * case-sensitive, so "Zed" sorts before "adam". Both phones must have a non-null contact.
     */
    private int compareNames(Phone o) {
        if (this == o) {
            return 0;
        } else {
            String thisContactName = contact.getName();
            String otherContactName = o.getContact().getName();
            if (thisContactName == null && otherContactName == null) {
                return 0;
            } else if (thisContactName == null) {
                return 1;
            } else if (otherContactName == null) {
                return -1;
            } else {
                return thisContactName.compareTo(otherContactName);
            }
        }
    }
}
