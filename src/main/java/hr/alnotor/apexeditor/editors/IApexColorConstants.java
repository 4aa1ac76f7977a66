/*
 * Fixed RGB colors, one per kind of Apex text, shared as interface constants. Several kinds share
 * the same black, and STRING and FLD_PROP_REF hold equal values.
 */
package hr.alnotor.apexeditor.editors;

import org.eclipse.swt.graphics.RGB;

/**
 *  Apex text color constants.
 */
public interface IApexColorConstants {
    RGB APEX_COMMENT         = new RGB(63, 127, 95);
    RGB APEX_DOC             = new RGB(63, 95, 191);
    RGB STRING               = new RGB(42, 0, 255);

    RGB BRACKETS             = new RGB(0, 0, 0);
    RGB OPERATOR             = new RGB(0, 0, 0);
    RGB WORD                 = new RGB(0, 0, 0);
    RGB KEYWORD              = new RGB(127, 60, 85);
    RGB SOBJECT              = new RGB(32, 32, 255);
    RGB ANNOTATION           = new RGB(100, 100, 0);

    RGB DEFAULT              = new RGB(0, 0, 0);
    RGB FIELD                = new RGB(0, 0, 192);
    RGB CONST                = new RGB(16, 16, 192);
    RGB FLD_PROP_REF         = new RGB(42, 0, 255);
}
