/*
 * Node binding that ties a JavacStatementLabel to a node. Its binding type is one id, registered
 * with BindingRegistry under a fixed key when the class is initialized and shared by every
 * instance.
 */
package oracle.jdevimpl.javacjot;

import oracle.javatools.parser.java.v2.BindingRegistry;
import oracle.javatools.parser.java.v2.model.NodeBinding;

class JavacLabelBinding implements NodeBinding {
    private static final String JAVAC_LABEL_BINDING = "javac.label.node.binding";
  
    private static int BINDING_TYPE =
        BindingRegistry.register(JAVAC_LABEL_BINDING);
    
    JavacStatementLabel label;
    
    JavacLabelBinding(JavacStatementLabel label) {
        super();
        this.label = label;
    }
    
    public int getBindingType () {
        return BINDING_TYPE;
    }
}
