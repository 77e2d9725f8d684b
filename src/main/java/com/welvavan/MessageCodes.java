/*
 * Integer message codes kept as constants. Each name is MSG_CODE_ followed by the decimal form of
 * its hex value, for example 0x21F is 512 + 31 = 543.
 */
package com.welvavan;

/**
 * Holds only compile-time constants; the codes are referred to as static fields.
 */
public class MessageCodes {

    /**
     * First block: 0x100 to 0x10B, that is 256 to 267. MSG_CODE_261 has the same value as the 261
     * handled by HTApplication's download-record handler.
     */
    public static final int MSG_CODE_256 = 0x100;
    public static final int MSG_CODE_257 = 0x101;
    public static final int MSG_CODE_258 = 0x102;
    public static final int MSG_CODE_259 = 0x103;
    public static final int MSG_CODE_260 = 0x104;
    public static final int MSG_CODE_261 = 0x105;
    public static final int MSG_CODE_262 = 0x106;
    public static final int MSG_CODE_263 = 0x107;
    public static final int MSG_CODE_264 = 0x108;
    public static final int MSG_CODE_265 = 0x109;
    public static final int MSG_CODE_266 = 0x10A;
    public static final int MSG_CODE_267 = 0x10B;

    /**
     * Second block starts at 0x200 (512) and runs to 0x209 (521); no constants exist for 0x20A to
     * 0x20F.
     */
    public static final int MSG_CODE_512 = 0x200;
    public static final int MSG_CODE_513 = 0x201;
    public static final int MSG_CODE_514 = 0x202;
    public static final int MSG_CODE_515 = 0x203;
    public static final int MSG_CODE_516 = 0x204;
    public static final int MSG_CODE_517 = 0x205;
    public static final int MSG_CODE_518 = 0x206;
    public static final int MSG_CODE_519 = 0x207;
    public static final int MSG_CODE_520 = 0x208;
    public static final int MSG_CODE_521 = 0x209;

    /**
     * Continues from 0x210 (528) through 0x224 (548), each one above the previous.
     */
    public static final int MSG_CODE_528 = 0x210;
    public static final int MSG_CODE_529 = 0x211;
    public static final int MSG_CODE_530 = 0x212;
    public static final int MSG_CODE_531 = 0x213;
    public static final int MSG_CODE_532 = 0x214;
    public static final int MSG_CODE_533 = 0x215;
    public static final int MSG_CODE_534 = 0x216;
    public static final int MSG_CODE_535 = 0x217;
    public static final int MSG_CODE_536 = 0x218;
    public static final int MSG_CODE_537 = 0x219;
    public static final int MSG_CODE_538 = 0x21A;
    public static final int MSG_CODE_539 = 0x21B;
    public static final int MSG_CODE_540 = 0x21C;
    public static final int MSG_CODE_541 = 0x21D;
    public static final int MSG_CODE_542 = 0x21E;
    public static final int MSG_CODE_543 = 0x21F;
    public static final int MSG_CODE_544 = 0x220;
    public static final int MSG_CODE_545 = 0x221;
    public static final int MSG_CODE_546 = 0x222;
    public static final int MSG_CODE_547 = 0x223;
    public static final int MSG_CODE_548 = 0x224;

    /**
     * 0x225 is 549, directly after the block above.
     */
    public static final int MSG_CODE_549 = 0x225;

}
