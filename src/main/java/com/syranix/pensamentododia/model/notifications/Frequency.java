package com.syranix.pensamentododia.model.notifications;

/**
 * One notification frequency option.
 * <ul>
 * <li>string: the NAME of the string resource holding its label (looked up with getIdentifier);</li>
 * <li>freqId: the stored id, compared with ==;</li>
 * <li>days: the interval between two notifications, in days.</li>
 * </ul>
 */
public class Frequency {

    public String string;
    public int freqId;
    public int days;

    public Frequency(String string, int freqId, int days) {
        this.string = string;
        this.freqId = freqId;
        this.days = days;
    }
}
