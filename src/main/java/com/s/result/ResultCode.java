package com.s.result;

/** The result an outcome reports. */
public enum ResultCode {
    TIME_OUT
}
