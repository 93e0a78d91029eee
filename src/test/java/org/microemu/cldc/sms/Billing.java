package org.microemu.cldc.sms;

/**
 * Lets a test play a phone whose purchases are paid.
 */
public final class Billing {
    public static void paid(boolean paid) {
        Connection.paid = paid;
    }
}
