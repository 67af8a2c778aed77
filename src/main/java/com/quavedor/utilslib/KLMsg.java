/*
 * An empty class with no fields or methods.
 */
package com.quavedor.utilslib;

public class KLMsg {
}
