/*
 * Serves as the base for every source-model expression backed by a javac Tree. The static factory
 * createExpression maps each tree kind to a wrapper subclass and, for operator forms, to an
 * integer code that both getOperatorCode and getExpressionCode report. Operands are not stored;
 * each request filters them out of the element's children. Type and object resolution go through
 * the javac file's element lookup and are cached in fields on the first non-null result.
 * Subclasses supply their own lookup by overriding getResolvedObjectImpl.
 */
package oracle.jdevimpl.javacjot;

import com.sun.source.tree.AnnotationTree;
import com.sun.source.tree.ArrayAccessTree;
import com.sun.source.tree.AssignmentTree;
import com.sun.source.tree.BinaryTree;
import com.sun.source.tree.CompoundAssignmentTree;
import com.sun.source.tree.ConditionalExpressionTree;
import com.sun.source.tree.ErroneousTree;
import com.sun.source.tree.ExpressionTree;
import com.sun.source.tree.IdentifierTree;
import com.sun.source.tree.InstanceOfTree;
import com.sun.source.tree.LiteralTree;
import com.sun.source.tree.MemberSelectTree;
import com.sun.source.tree.MethodInvocationTree;
import com.sun.source.tree.NewArrayTree;
import com.sun.source.tree.NewClassTree;
import com.sun.source.tree.ParenthesizedTree;
import com.sun.source.tree.Tree;
import com.sun.source.tree.TypeCastTree;
import com.sun.source.tree.UnaryTree;
import com.sun.source.util.TreePath;

import java.util.ArrayList;
import java.util.List;

import oracle.javatools.parser.java.v2.internal.compiler.ConstantExpressionEvaluator;
import oracle.javatools.parser.java.v2.model.JavaElement;
import oracle.javatools.parser.java.v2.model.JavaHasType;
import oracle.javatools.parser.java.v2.model.JavaType;
import oracle.javatools.parser.java.v2.model.SourceElement;
import oracle.javatools.parser.java.v2.model.expression.SourceExpression;

/**
 * Contains an expression in source code.
 */
abstract class JavacExpression<T extends Tree, J extends JavacElement>
                        extends JavacElement<T, J>
                        implements SourceExpression {

    /**
     * Single code fixed at construction and returned by both getExpressionCode and
     * getOperatorCode; the factory or the subclass chooses it.
     */
    protected int code;
    /**
     * Resolution caches. Each stays null until a lookup succeeds, so a failed lookup is tried
     * again on the next call.
     */
    protected JavaHasType resolvedObject;
    protected JavaType resolvedType;

    /**
     * The code is stored as given; nothing here checks it against the tree's kind.
     */
    JavacExpression(T tree, int code, J parent) {
        super(tree, parent);
        this.code = code;
    }

    /**
     * Returns null for a null tree, so callers can pass optional subtrees straight through. The
     * code handed to infix, assignment and unary wrappers is what their operator code will later
     * return. Kinds that share a wrapper differ only by that code, for example PLUS with 1 and
     * MINUS with 31.
     */
    static SourceExpression createExpression(Tree tree, JavacElement parent) {
        if (tree == null) {
            return null;
        }
        switch (tree.getKind()) {
        case AND:
            return new JavacInfixExpression((BinaryTree) tree,
                                            7, parent);
        case AND_ASSIGNMENT:
            return new JavacAssignmentExpression((CompoundAssignmentTree) tree,
                                            8, parent);
        case ANNOTATION:
            return new JavacAnnotationExpression((AnnotationTree) tree, parent);
        case ARRAY_ACCESS:
            return new JavacArrayAccessExpression((ArrayAccessTree) tree, parent);
        // Every type tree reached in expression position becomes a type expression, and no code is
        // chosen for it here.
        case ARRAY_TYPE:
        case CLASS:
        case PRIMITIVE_TYPE:
            return new JavacTypeExpression(tree, parent);
        case ASSIGNMENT:
            return new JavacAssignmentExpression((AssignmentTree) tree,
                                            6, parent);
        case BITWISE_COMPLEMENT:
            return new JavacUnaryExpression((UnaryTree) tree,
                                            9, parent);
        // All literal kinds share one wrapper, so which literal it is has to be read from the tree
        // itself.
        case BOOLEAN_LITERAL:
        case CHAR_LITERAL:
        case DOUBLE_LITERAL:
        case FLOAT_LITERAL:
        case INT_LITERAL:
        case LONG_LITERAL:
        case NULL_LITERAL:
        case STRING_LITERAL:
            return new JavacLiteralExpression((LiteralTree) tree, parent);
        case CONDITIONAL_AND:
            return new JavacInfixExpression((BinaryTree) tree,
                                            3, parent);
        case CONDITIONAL_EXPRESSION:
            return new JavacQuestionExpression((ConditionalExpressionTree) tree,
                                               parent);
        case CONDITIONAL_OR:
            return new JavacInfixExpression((BinaryTree) tree,
                                            43, parent);
        case DIVIDE:
            return new JavacInfixExpression((BinaryTree) tree,
                                            17, parent);
        case DIVIDE_ASSIGNMENT:
            return new JavacAssignmentExpression((CompoundAssignmentTree) tree,
                                            18, parent);
        case ERRONEOUS:
            return new JavacErrorExpression((ErroneousTree) tree, parent);
        case EQUAL_TO:
            return new JavacInfixExpression((BinaryTree) tree,
                                            20, parent);
        case GREATER_THAN:
            return new JavacInfixExpression((BinaryTree) tree,
                                             22, parent);
        case GREATER_THAN_EQUAL:
            return new JavacInfixExpression((BinaryTree) tree,
                                            21, parent);
        case IDENTIFIER:
            return new JavacSimpleNameExpression((IdentifierTree) tree, parent);
        // instanceof uses an InfixExpression constructor that takes no code from this factory.
        case INSTANCE_OF:
            return new JavacInfixExpression((InstanceOfTree) tree, parent);
        case LEFT_SHIFT:
            return new JavacInfixExpression((BinaryTree) tree,
                                            28, parent);
        case LEFT_SHIFT_ASSIGNMENT:
            return new JavacAssignmentExpression((CompoundAssignmentTree) tree,
                                            29, parent);
        case LESS_THAN:
            return new JavacInfixExpression((BinaryTree) tree,
                                            30, parent);
        case LESS_THAN_EQUAL:
            return new JavacInfixExpression((BinaryTree) tree,
                                            25, parent);
        case LOGICAL_COMPLEMENT:
            return new JavacUnaryExpression((UnaryTree) tree,
                                            41, parent);
        // A member select whose identifier is class, this or super becomes a unary form.
        // String.class gets code 14 and Outer.this gets code 50, while any other identifier, as in
        // a.b, becomes a dot expression.
        case MEMBER_SELECT:
            MemberSelectTree memberSelectTree = (MemberSelectTree) tree;
            switch (memberSelectTree.getIdentifier().toString()) {
            case "class":
                return new JavacUnaryExpression(memberSelectTree,
                                                14, parent);
            case "this":
                return new JavacUnaryExpression(memberSelectTree,
                                                50, parent);
            case "super":
                return new JavacUnaryExpression(memberSelectTree,
                                                49, parent);
            default:
                return new JavacDotExpression(memberSelectTree, parent);
            }
        case METHOD_INVOCATION:
            return new JavacMethodCallExpression((MethodInvocationTree) tree, parent);
        case MINUS:
            return new JavacInfixExpression((BinaryTree) tree,
                                            31, parent);
        case MINUS_ASSIGNMENT:
            return new JavacAssignmentExpression((CompoundAssignmentTree) tree,
                                            32, parent);
        case MULTIPLY:
            return new JavacInfixExpression((BinaryTree) tree,
                                            35, parent);
        case MULTIPLY_ASSIGNMENT:
            return new JavacAssignmentExpression((CompoundAssignmentTree) tree,
                                            36, parent);
        case NEW_ARRAY:
            NewArrayTree newArrayTree = (NewArrayTree) tree;
            // A brace initializer, such as the {1, 2} in int[] a = {1, 2}, has no element type and
            // only initializers. It becomes a list expression with code 5 that spans the tree's
            // start and end offsets. new int[3] or new int[]{1} carries a type and becomes a
            // new-array expression instead.
            if (newArrayTree.getType() == null && newArrayTree.getInitializers() != null) {
                // This is an array initialization expression, it only has initializers,
                // and is represented as a list expression.
                JavacFile file = parent.getJavacFile();
                // The offsets come from the parent's file, so parent must be non-null on this
                // path.
                return new JavacListExpression(newArrayTree.getInitializers(), 5, parent,
                                               file.getStartOffset(newArrayTree), file.getEndOffset(newArrayTree));
            } else {
                return new JavacNewArrayExpression(newArrayTree,
                                               parent);
            }
        case NEW_CLASS:
            return new JavacNewClassExpression((NewClassTree) tree, parent);
        case NOT_EQUAL_TO:
            return new JavacInfixExpression((BinaryTree) tree,
                                            42, parent);
        case OR:
            return new JavacInfixExpression((BinaryTree) tree,
                                            10, parent);
        case OR_ASSIGNMENT:
            return new JavacAssignmentExpression((CompoundAssignmentTree) tree,
                                            11, parent);
        case PARENTHESIZED:
            return new JavacWrapperExpression((ParenthesizedTree) tree, parent);
        case PLUS:
            return new JavacInfixExpression((BinaryTree) tree,
                                            1, parent);
        case PLUS_ASSIGNMENT:
            return new JavacAssignmentExpression((CompoundAssignmentTree) tree,
                                            2, parent);
        case POSTFIX_DECREMENT:
            return new JavacUnaryExpression((UnaryTree) tree,
                                            45, parent);
        case POSTFIX_INCREMENT:
            return new JavacUnaryExpression((UnaryTree) tree,
                                            46, parent);
        case PREFIX_DECREMENT:
            return new JavacUnaryExpression((UnaryTree) tree,
                                            47, parent);
        case PREFIX_INCREMENT:
            return new JavacUnaryExpression((UnaryTree) tree,
                                            48, parent);
        case REMAINDER:
            return new JavacInfixExpression((BinaryTree) tree,
                                            33, parent);
        case REMAINDER_ASSIGNMENT:
            return new JavacAssignmentExpression((CompoundAssignmentTree) tree,
                                            34, parent);
        case RIGHT_SHIFT:
            return new JavacInfixExpression((BinaryTree) tree,
                                            51, parent);
        case RIGHT_SHIFT_ASSIGNMENT:
            return new JavacAssignmentExpression((CompoundAssignmentTree) tree,
                                            52, parent);
        case TYPE_CAST:
            return new JavacTypecastExpression((TypeCastTree) tree, parent);
        case UNARY_MINUS:
            return new JavacUnaryExpression((UnaryTree) tree,
                                            37, parent);
        case UNARY_PLUS:
            return new JavacUnaryExpression((UnaryTree) tree,
                                            44, parent);
        case UNSIGNED_RIGHT_SHIFT:
            return new JavacInfixExpression((BinaryTree) tree,
                                            56, parent);
        case UNSIGNED_RIGHT_SHIFT_ASSIGNMENT:
            return new JavacAssignmentExpression((CompoundAssignmentTree) tree,
                                            57, parent);
        case XOR:
            return new JavacInfixExpression((BinaryTree) tree,
                                            12, parent);
        case XOR_ASSIGNMENT:
            return new JavacAssignmentExpression((CompoundAssignmentTree) tree,
                                            13, parent);
        // An unknown kind fails the assertion when assertions are enabled and otherwise returns
        // null, so callers can receive null even for a non-null tree.
        default:
            // Kinds matched by name, as they are not known to every Tree.Kind version.
            switch (tree.getKind().toString()) {
            case "MEMBER_REFERENCE":
                return new JavacMethodReferenceExpression((ExpressionTree) tree, parent);
            case "LAMBDA_EXPRESSION":
                return new JavacLambdaExpression((ExpressionTree) tree, parent);
            default:
                assert false : "Unknown expression";
                return null;
            }
        }
    }

    // ----------------------------------------------------------------------
    // Implementation of JavaElement
    // ----------------------------------------------------------------------

    public int getElementKind() {
        return 0;
    }

    /**
     * @return the constant value represented by the expression, or null
     */
    public Object getConstantValue() {
        // Evaluation is delegated to ConstantExpressionEvaluator with this expression as input. No
        // result is cached here, so each call evaluates again.
        return ConstantExpressionEvaluator.evaluateUnconstrained(this);
    }

    // ----------------------------------------------------------------------
    // Implementation of SourceExpression
    // ----------------------------------------------------------------------

    /**
     * @return the expression token for this Expression.
     */
    public int getExpressionCode() {
       return code;
    }

    /**
     * @return the operator token for this Expression.
     */
    public int getOperatorCode() {
        return code;
    }

    /**
     * @return the first of the three operands, or null if no operands.
     */
    public SourceExpression getFirstOperand() {
        // The three fixed-position getters index into getOperands, so a two-operand expression
        // returns null from getThirdOperand rather than failing.
        return getOperandAt(0);
    }

    /**
     * @return the second of the three operands, or null if not three operands.
     */
    public SourceExpression getSecondOperand() {
        return getOperandAt(1);
    }

    /**
     * @return the third of the three operands, or null if not three operands.
     */
    public SourceExpression getThirdOperand() {
        return getOperandAt(2);
    }

    /**
     * @return a list of operands, this list doesn't include tokens.
     */
    public final List<SourceExpression> getOperands() {
        // Operands are rebuilt from getChildren on every call by keeping only the SourceExpression
        // children, in child order. Non-expression children are skipped, so an operand's index can
        // differ from its child index.
        List<SourceElement> children = getChildren();
        List<SourceExpression> operands = new ArrayList<SourceExpression>(children.size());
        for (SourceElement child : children) {
            if (child instanceof SourceExpression) {
                operands.add((SourceExpression) child);
            }
        }
        return operands;
    }

    /**
     * @return the number of operands in the expression.
     */
    public int getOperandCount() {
        // Builds the whole operand list only to count it, and callers that loop with getOperandAt
        // rebuild the list on every step.
        return this.getOperands().size();
    }

    /**
     * @return the operand at the specified index, or null if no such operand.
     */
    public SourceExpression getOperandAt(int index) {
        List<SourceExpression> operands = getOperands();
        // Only the upper bound is checked. An index past the end gives null, but a negative index
        // reaches List.get and throws IndexOutOfBoundsException.
        return (index < operands.size()) ? operands.get(index) : null;
    }

    public JavaType getResolvedType() {
        // The inherited type lookup is tried first, then the type of the resolved object. Only a
        // non-null result is kept; if both give null, the whole lookup repeats on the next call.
        // For example, an identifier naming an int variable for which super finds no type gets int
        // through its resolved object.
        if (resolvedType == null) {
            JavaType type = super.getResolvedType();
            if (type != null) {
                this.resolvedType = type;
            } else {
                JavaHasType javaHasType = this.getResolvedObject();
                if (javaHasType != null) {
                    this.resolvedType = javaHasType.getResolvedType();
                } else {
                    this.resolvedType = null;
                }
            }
        }
        return this.resolvedType;
    }

    /**
     * Being final, this caching wrapper is the single entry point; subclasses change how the
     * object is found by overriding getResolvedObjectImpl.
     */
    public final JavaHasType getResolvedObject() {
        if ( this.resolvedObject == null ) {
            this.resolvedObject = getResolvedObjectImpl();
        }
        return this.resolvedObject;
    }

    /**
     * By default the lookup uses this expression's own tree path.
     */
    protected JavaHasType getResolvedObjectImpl() {
        return this.getResolvedObject(this.getTreePath());
    }
    
    // ----------------------------------------------------------------------
    // Implementation of JavaExpression
    // ----------------------------------------------------------------------

    public int getModifiers() {
        // Expressions carry no modifiers and are never final.
        return 0;
    }

    public boolean isFinal() {
        return false;
    }

    /**
     * The compiled object is the same cached resolved object, so both are null together.
     */
    public JavaElement getCompiledObject() {
        return getResolvedObject();
    }

    // ----------------------------------------------------------------------
    // Utility methods
    // ----------------------------------------------------------------------

    /**
     * Resolves an object at the given treePath from its element and type
     * mirror.
     *
     * @param treePath the treepath of the object to look up.
     * @return the object at the given treePath, or null if there is no such
     * object.
     */
    protected JavaHasType getResolvedObject(TreePath treePath) {
        // The element is looked up at the given path, but the type mirror is always this
        // expression's own. A subclass that passes another path therefore pairs that path's
        // element with this expression's type.
        final JavacFile javacFile = this.getJavacFile();
        return JavacUtils.getResolvedObject(javacFile.getElement(treePath), getTypeMirror(), javacFile, this);
    }
}
