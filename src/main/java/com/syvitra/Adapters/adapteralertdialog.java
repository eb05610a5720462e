/*
 * Declares an empty public class with no fields, methods or constructors.
 */
package com.syvitra.Adapters;

public class adapteralertdialog {
}
