/*
 * Each constant pairs two public ints: three pair an index from 0 to 2 with a calling code, and
 * three pair a limit with code -1.
 */
package com.prineto.project.talkwoo.data;

public enum CountryCode {

    TAIWAN(0, 886),
    HONG_KONG(1, 852),
    MACAO(2, 853),
    PHONE_TAIWAN_NUMBER_LIMIT(9, -1),
    PHONE_HONG_KONG_NUMBER_LIMIT(8, -1),
    PHONE_MACAO_NUMBER_LIMIT(8, -1);

    public int value;
    public int code;

    CountryCode(int value, int code) {
        this.value = value;
        this.code = code;
    }
}
