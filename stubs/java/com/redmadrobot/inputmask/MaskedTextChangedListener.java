/*
 * Stand-in for the input-mask library, which no registry here serves: the app names it only as a
 * field's type.
 */
package com.redmadrobot.inputmask;

public class MaskedTextChangedListener {
}
