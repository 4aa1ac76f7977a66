/*
 * Names the Apex document partitioning and its four content types as string keys, each distinct
 * from the others.
 */
package hr.alnotor.apexeditor.editors;

/**
 * Constants for apex text partitioning
 */
public interface IApexPartitions {
    String APEX_PARTITIONING = "___apex_partitioning";

    String APEX_SINGLE_LINE_COMMENT = "__apex_singleline_comment";
    String APEX_MULTI_LINE_COMMENT = "__apex_multiline_comment";
    String APEX_DOC = "__apex_doc";
    String APEX_STRING = "__apex_string";

}
