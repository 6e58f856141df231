/*
 * An empty public class with no fields or methods and no behaviour.
 */
package com.ralbefen.common.net;

public class SmtpLsnr {
}
