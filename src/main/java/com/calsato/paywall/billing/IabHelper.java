package com.calsato.paywall.billing;

public class IabHelper {
}
