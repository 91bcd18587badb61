// Stand-in for ML Kit's Barcode (its native decoder doesn't load on the JVM): the text of a decoded barcode.
package com.google.mlkit.vision.barcode.common

class Barcode(val rawValue: String?)
