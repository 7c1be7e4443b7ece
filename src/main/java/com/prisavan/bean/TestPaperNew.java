/*
 * An empty class with no fields or methods, so its instances hold no data.
 */
package com.prisavan.bean;

public class TestPaperNew {
}
