/*
 * Stand-in for the more-games ad SDK: a request for the more-games ad.
 */
package com.jalvatia.ads;

public class AdRequest {
}
