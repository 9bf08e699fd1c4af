// Stand-in for the host editor's class StyleValue: only its type is used here.
package com.obdelio.xmledit.stylesheet;

public class StyleValue {}
