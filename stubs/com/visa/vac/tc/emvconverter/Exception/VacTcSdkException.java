package com.visa.vac.tc.emvconverter.Exception;

/**
 * Stand-in for an outside exception class that ReaderInitCommand imports only for its static
 * key, which Bytes.dispatch does not read.
 */
public class VacTcSdkException extends Exception {

    public static int Billing() {
        return 0;
    }
}
