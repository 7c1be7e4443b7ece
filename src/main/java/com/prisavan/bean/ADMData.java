/*
 * Empty type: it declares no fields or methods.
 */
package com.prisavan.bean;

public class ADMData {
}
