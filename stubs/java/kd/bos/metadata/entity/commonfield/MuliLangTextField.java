// Stand-in for the platform class kd.bos.metadata.entity.commonfield.MuliLangTextField: a multilingual text
// field with its "GL" flag.
package kd.bos.metadata.entity.commonfield;

public class MuliLangTextField extends Field<String> {
    private boolean gl;

    public boolean isGL() {
        return gl;
    }
}
