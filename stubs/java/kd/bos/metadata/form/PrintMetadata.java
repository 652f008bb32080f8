// Stand-in for the platform class kd.bos.metadata.form.PrintMetadata: a print template design (model type
// "PrintModel").
package kd.bos.metadata.form;

public class PrintMetadata extends FormMetadata {
}
