/*
 * A static field outlives any one screen or test, so whoever sets it true relies on Submit
 * clearing it.
 */
package com.alravan.phonelockerkeygen.Adapter;

// The customer list's adapter. Here it holds only the flag that GenerateCodeActivity reads and
// resets: true when the screen was opened to edit an existing customer's EMI.
public class CustomerAdapter {

    public static boolean IsEmiedit_click = false;
}
