/*
 * Declares a public class in the push package with no members.
 */
package com.dravonex.push;

public class XiaoMiPush {
}
