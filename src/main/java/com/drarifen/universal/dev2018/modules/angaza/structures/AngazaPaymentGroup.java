package com.drarifen.universal.dev2018.modules.angaza.structures;

/**
 * The pricing group of an Angaza account; stored as JSON in the account's PaymentGroup column.
 */
public class AngazaPaymentGroup {
    /**
     * Unknown keys in the stored JSON are dropped when it is read back.
     */
    public String name;
}
