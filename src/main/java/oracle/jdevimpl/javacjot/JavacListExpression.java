/*
 * Groups a list of javac expression trees under one expression node whose code is supplied by the
 * caller. Each tree is wrapped once, in the constructor. The node's offsets span the first to the
 * last wrapped expression unless explicit offsets are given. With expression code 5,
 * getConstantValue collects each operand's constant, and the resolved type is an array of javac's
 * null type.
 */
package oracle.jdevimpl.javacjot;

import com.sun.source.tree.ExpressionTree;
import com.sun.source.tree.Tree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.lang.model.type.ArrayType;
import javax.lang.model.type.NullType;
import javax.lang.model.util.Types;

import oracle.javatools.parser.java.v2.model.JavaHasType;
import oracle.javatools.parser.java.v2.model.SourceElement;
import oracle.javatools.parser.java.v2.model.expression.SourceListExpression;

class JavacListExpression extends JavacExpression<ExpressionTree, JavacElement> 
                          implements SourceListExpression {
    private List<SourceElement> expressions;
    
    JavacListExpression(List<? extends ExpressionTree> trees,
                        int code,
                        JavacElement parent,
                        int startOffset, int endOffset) {
        // Explicit offsets are assigned after the delegated constructor runs, so they replace any
        // span taken from the wrapped expressions.
        this(trees, code, parent);
        this.startOffset = startOffset;
        this.endOffset = endOffset;
    }


    JavacListExpression(List<? extends ExpressionTree> trees,
                        int code,
                        JavacElement parent) {
        
        super(null, code, parent);
        if (trees != null) {
            this.expressions = new ArrayList<SourceElement>(trees.size());
            for (ExpressionTree tree : trees) {
                // Trees of kind OTHER get no wrapper, so they are neither children nor operands.
                if (tree.getKind() == Tree.Kind.OTHER)
                    continue;
                expressions.add(JavacExpression.createExpression(tree, this));
            }
            // When no usable trees remain, the offsets keep their initial values and are worked
            // out lazily by getStartOffset and getEndOffset.
            if (expressions.size() > 0) {
                this.startOffset = expressions.get(0).getStartOffset();
                this.endOffset = expressions.get(expressions.size() - 1).getEndOffset();
            }
        }
        else
            expressions = Collections.emptyList();
    }

    public int getSymbolKind() {
        return 55;
    }
    
    public int getStartOffset() {
        // A value below -10 means the offset has not been computed yet. An empty child list caches
        // -1, so the children are not examined again on later calls.
        if (startOffset < -10) {
            List<SourceElement> children = getChildren();
            if (!children.isEmpty())
                startOffset = children.get(0).getStartOffset();
            else
               startOffset = -1; 
        }
        return startOffset;
    }

    public int getEndOffset() {
        if (endOffset < -10) {
            List<SourceElement> children = getChildren();
            if (!children.isEmpty())
                endOffset = children.get(children.size()-1).getEndOffset();
            else
               endOffset = -1; 
        }
        return endOffset;
    }

    @Override
    protected List<SourceElement> getChildrenImpl() {
        return expressions;
    }
    
    public Object getConstantValue() {
        if (getExpressionCode() != 5)
            return null;

        // Slot i takes the constant value of operand i, so three operands give a three-element
        // array and zero operands give an empty one.
        int count = getOperandCount();
        if (count == 0)
            return new Object[0];
            
        Object[] values = new Object[count];
        for (int i = 0; i < count; i++)
            values[i] = getOperandAt(i).getConstantValue();
        return values;
    }
    
    @Override
    protected JavaHasType getResolvedObjectImpl() {
        // Reads the code field directly, where getConstantValue uses getExpressionCode. The type
        // is built from javac's Types as an array of the null type, so the operands' own types
        // play no part.
        if (code == 5) {
            JavacFile javacFile = getJavacFile();
            Types types = javacFile.getTypes();
            NullType nullType = types.getNullType();
            ArrayType arrayType = types.getArrayType(nullType);
            return javacFile.getJavaType(arrayType, this);
        }
        else
            return null;
    }
}
