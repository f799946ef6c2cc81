/*
 * Adapts a javac syntax tree node to the parser's SourceElement and JavaElement model and serves
 * as the base for the package's wrappers. Each wrapper holds its tree node and parent wrapper,
 * takes the file wrapper from that parent, and builds a TreePath on the nearest ancestor path so
 * that type, element and deprecation queries can go to the file's javac lookups. Offsets, text and
 * the child list are computed on first use and cached. Child filtering, sibling lookup, and owner
 * and scope searches all walk this parent/child tree by symbol kind. The editing and printing
 * operations shown throw UnsupportedOperationException.
 */
package oracle.jdevimpl.javacjot;

import com.sun.source.tree.IdentifierTree;
import com.sun.source.tree.Tree;
import com.sun.source.util.TreePath;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;

import javax.lang.model.element.Element;
import javax.lang.model.type.DeclaredType;
import javax.lang.model.type.TypeMirror;

import oracle.javatools.parser.java.v2.CallerContext;
import oracle.javatools.parser.java.v2.JdkVersion;
import oracle.javatools.parser.java.v2.common.QuickUnresolvedType;
import oracle.javatools.parser.java.v2.internal.symbol.SymFactory;
import oracle.javatools.parser.java.v2.model.JavaElement;
import oracle.javatools.parser.java.v2.model.JavaFile;
import oracle.javatools.parser.java.v2.model.JavaType;
import oracle.javatools.parser.java.v2.model.NodeBinding;
import oracle.javatools.parser.java.v2.model.SourceElement;
import oracle.javatools.parser.java.v2.model.SourceFile;
import oracle.javatools.parser.java.v2.model.SourceMember;
import oracle.javatools.parser.java.v2.model.SourceToken;
import oracle.javatools.parser.java.v2.model.UnresolvedType;
import oracle.javatools.parser.java.v2.util.SourceVisitor;

/**
 *
 * Generic JavacElement for all types. It is abstract and wraps a javac tree
 * below the passed in parent.
 *
 *
 * <type name="JavacElement"/>
 * <node-prop key="text">QuickUnresolvedType.createUnresolvedType(this.getText()); UnresolvedType</node-prop>
 * <node-prop key="bounds">getStartOffset(); int
 * getEndOffset(); int </node-prop>
 * <node-prop key="element">(JavaElement)this.resolve(); JavaElement</node-prop>
 * <node-prop key="type">this.getResolvedType(); JavaType</node-prop>
 *
 * <property key="Context">
 *   <type name="CallerContext"/>
 *    getContext();
 * </property>
 *
 */
abstract class JavacElement<T extends Tree, J extends JavacElement> implements SourceElement, JavaElement {
    /**
     * The wrapped javac node; it may be null, in which case both offsets fall back to -1 and no
     * TreePath is built.
     */
    private T tree;
    private J parent;
    private TreePath treePath;
    /**
     * Holds the result of getChildrenImpl, filled on the first getChildren call; nothing here
     * resets it afterwards.
     */
    private List<SourceElement> children;
    
    /**
     * Both offsets start at -11, a sentinel below -10 meaning not yet computed; once computed, -1
     * means no position is known.
     */
    protected int startOffset;
    protected int endOffset;
    /**
     * Shared file wrapper used for text, tokens, bindings and javac lookups; it is copied from the
     * parent, so an element built with a null parent has it null unless a subclass assigns it.
     */
    protected JavacFile javacFile;

    JavacElement(T tree, J parent) {
        this.startOffset = -11;
        this.endOffset = -11;
        this.tree = tree;
        this.parent = parent;
        if (tree != null) {
            //Build the TreePath on top of the nearest ancestor
            //that has one.
            TreePath parentTreePath = null;
            // The loop climbs past ancestors whose path is null. If no ancestor has a path,
            // treePath stays null and getElement, getResolvedType and isDeprecated return null or
            // false.
            JavacElement parentWithTreePath = parent;
            while (parentWithTreePath != null) {
                parentTreePath = parentWithTreePath.getTreePath();
                if (parentTreePath != null) break;
                parentWithTreePath = parentWithTreePath.getParent();
            }
            if (parentTreePath != null) {
                setTreePath(new TreePath(parentTreePath, tree));
            }
        }
        if (parent != null)
            this.javacFile = parent.getJavacFile();
    }

    protected void setTreePath(TreePath treePath) {
        this.treePath = treePath;
    }
    
    protected TreePath getTreePath() {
        return treePath;
    }
    
    /**
     * Two source elements are equal when they share symbol kind and start offset, even if they are
     * distinct objects; two kind-38 elements both at offset 120 are equal, for example. Anything
     * else falls back to identity. The sibling lookups rely on this to find this element in its
     * parent's list.
     */
    public boolean equals(Object other) {
        if (other instanceof SourceElement) {
            SourceElement otherElement = (SourceElement)other;
            if (getSymbolKind() == otherElement.getSymbolKind())
                return getStartOffset() == otherElement.getStartOffset();
        }
        return super.equals(other);
    }

    /**
     * Uses the same two values as equals, so equal elements hash alike: kind 38 at offset 120
     * gives 31*38+120 = 1298.
     */
    public int hashCode() {
        return 31 * getSymbolKind() + getStartOffset();
    }

    JavacFile getJavacFile() {
        return javacFile;
    }
    
    T getTree() {
        return tree;
    }

    /**
     * First tries the type javac records for the tree path. Otherwise it asks javac for the
     * element's type as a member of the nearest ancestor with symbol kind 3, which the cast
     * requires to be a JavacClass. Returns null when neither route yields a type.
     */
    TypeMirror getTypeMirror() {
        if (treePath != null) {
            TypeMirror type = getJavacFile().getTypeMirror(treePath);
            if (type != null) return type;
        }
        JavacFile javacFile = getJavacFile();
        TypeMirror typeMirror = null;
        Element element = getElement();
        JavacClass owner = (JavacClass)getParent(3);
        if (element != null && owner != null) {
            TypeMirror ownerTypeMirror = owner.getTypeMirror();
            if (ownerTypeMirror instanceof DeclaredType) {
                try {
                    // asMemberOf throws IllegalArgumentException when the element is not a member
                    // of that type, and the catch turns this into a null result.
                    typeMirror = javacFile.getTypes().asMemberOf((DeclaredType)ownerTypeMirror, element);
                } catch (IllegalArgumentException e) {
                    //Ignore; no member type is available.
                }
            }
            if (typeMirror != null) return typeMirror;
        }
        return null;
    }


    Element getElement() {
        if (treePath != null) {
            return getJavacFile().getElement(treePath);
        }
        return null;
    }

    /**
     * Requires a tree path; converts javac's type for that path into the parser's JavaType,
     * passing this element along.
     */
    public JavaType getResolvedType() {
        if (treePath == null) return null;
        JavacFile javacFile = getJavacFile();
        return javacFile.getJavaType(javacFile.getTypeMirror(treePath), this);
    }

    /**
     * Falls back to parsing the source text when no resolved type is available, for example when
     * treePath is null.
     */
    public UnresolvedType getUnresolvedType() {
        JavaType type = getResolvedType();
        if (type != null)
            return QuickUnresolvedType.createUnresolvedType(type);
        return QuickUnresolvedType.createUnresolvedType(getText());
    }
    
    public int getStartOffset() {
        // Computed once: the file maps the tree to an offset, and a missing tree yields -1.
        if (startOffset < -10) {
            if (tree != null) {
                startOffset = getJavacFile().getStartOffset(tree);
            } else {
                startOffset = -1;
            }
        }
        return startOffset;
    }

    public int getEndOffset() {
        if (endOffset < -10) {
            if (tree != null) {
                endOffset = getJavacFile().getEndOffset(tree);
                // When javac reports no end for a bare identifier, the end is derived from its
                // start plus its name length, so an identifier named count starting at 40 ends at
                // 45.
                if (endOffset < 0 && tree.getKind() == Tree.Kind.IDENTIFIER) {
                    int startOffset = getStartOffset();
                    if (startOffset >= 0) {
                        endOffset = startOffset + ((IdentifierTree)tree).getName().length();
                    }
                }
            }
            // Any negative result is stored as -1, so the sentinel test does not run the
            // computation again.
            if (endOffset < 0) endOffset = -1;
        }
        return endOffset;
    }
    
    /**
     * Returns the source between the two offsets. It returns an empty string when either offset is
     * unknown, the span is empty, or the end runs past the file text.
     */
    public String getText() {
        int startOffset = getStartOffset();
        int endOffset = getEndOffset();
        if ((startOffset >= 0) && (endOffset > startOffset)) {
            String text = getJavacFile().getText();
            if (endOffset <= text.length())
                return text.substring(startOffset, endOffset);
        }
        return "";
    }
    
    @Deprecated
    public SourceFile getOwningFile() {
        return getOwningSourceFile();
    }

    public SourceFile getOwningSourceFile() {
        return javacFile;
    }

    public J getParent() {
        return parent;
    }
    
    void setParent(J parent) {
        this.parent = parent;
    }

    public void setContext(CallerContext context) {
        throw new UnsupportedOperationException();
    }

    public CallerContext getContext() {
        return null;
    }

    /**
     * Builds the children through getChildrenImpl once and returns the same list on later calls,
     * so a caller that changes the list changes the cache.
     */
    public List<SourceElement> getChildren() {
        if (children == null)
            children = getChildrenImpl();
        return children;
    }

    protected abstract List<SourceElement> getChildrenImpl();

    /**
     * Lets subclasses tell whether the children were already built, without triggering
     * getChildrenImpl.
     */
    protected final boolean hasPopulatedChildren() {
        return children != null;
    }
    
    /**
     * A mask that fits in the low eight bits is treated as a byte filter. Larger masks return a
     * copy of all children, and with bit 0x20000 set the copy also gets JavacLexicalComment
     * entries for doc tokens in the gaps. For an element spanning 0-100 with children at 10-20 and
     * 30-40, comments are sought in 0-10, 20-30 and 40-100.
     */
    public List<SourceElement> getChildren(int mask) {
        if ((mask & ~0xff) == 0)
            return getChildren((byte)mask);
        if ((mask & 0) != 0) return Collections.emptyList();
        boolean collectComments = (mask & 0x20000) != 0;
        List<SourceElement> children = getChildren();
        if (collectComments && children.size() > 0) {
            int startOffset = getStartOffset();
            int endOffset = getEndOffset();
            if ((startOffset >= 0) && (endOffset > startOffset)) {
                List<SourceElement> allChildren = new ArrayList<SourceElement>();
                int c = 0;
                SourceElement child = children.get(0);
                //Check for comments before the first child
                int childStartOffset = child.getStartOffset();
                if (childStartOffset > startOffset) {
                    addDocTokens(allChildren, startOffset, childStartOffset);
                }
                // Each child is added only when the next one is taken, so the comments from the
                // gap after it land between the two; the last child is added after the loop.
                for (c = 1; c < children.size(); ++c) {
                    allChildren.add(child);
                    SourceElement nextChild = children.get(c);
                    int beginComments = child.getEndOffset();
                    int endComments = nextChild.getStartOffset();
                    if ((beginComments > startOffset) && (endComments > beginComments)) {
                        addDocTokens(allChildren, beginComments, endComments);
                    }
                    child = nextChild;
                }
                allChildren.add(child);
                int childEndOffset = child.getEndOffset();
                if ((childEndOffset > startOffset) && (childEndOffset < endOffset)) {
                    addDocTokens(allChildren, childEndOffset, endOffset);
                }
                return allChildren;
            }
        }
        return new ArrayList<>(children); 
    }
    
    /**
     * Each comment wrapper records this element as its parent, together with the gap it was found
     * in.
     */
    private void addDocTokens(List<SourceElement> children, int startOffset, int endOffset) {
        List<SourceToken> docTokens = javacFile.getDocTokens(startOffset, endOffset);
        for (SourceToken docToken : docTokens) {
            children.add(new JavacLexicalComment(docToken, this, startOffset, endOffset));
        }
    }
    
    /**
     * Filters 1 to 85 select children whose symbol kind equals the filter; other values are
     * matched as groups by isFilter. On that group path each child is cast, so it must be a
     * JavacElement.
     */
    protected <T> List<T> getChildren(byte filter) {
        List<T> chosenChildren = new ArrayList<T>();
        List<SourceElement> children = getChildren();
        if (1 <= filter && filter < 86) {
            for (SourceElement child : children) {
                if (child.getSymbolKind() == filter) {
                    chosenChildren.add((T)child);
                }
            }
        } else {
            for (SourceElement child : children) {
                if (((JavacElement)child).isFilter(filter)) {
                    chosenChildren.add((T)child);
                }
            }
        }
        return chosenChildren;
    }
    

    /**
     * Uses the same matching as getChildren(byte) but returns the first match in child order, or
     * null.
     */
    protected SourceElement getChild(byte filter) {
        List<SourceElement> children = getChildren();
        if (1 <= filter && filter < 86) {
            for (SourceElement child : children) {
                if (child.getSymbolKind() == filter) {
                    return child;
                }
            }
        } else {
            for (SourceElement child : children) {
                if (((JavacElement)child).isFilter(filter)) {
                    return child;
                }
            }
        }
        return null;
    }

    /**
     * Scans from the end, so it yields the last child matching is(filter), or null.
     */
    protected SourceElement getLastChild(byte filter) {
        List<SourceElement> children = getChildren();
        for (int x = children.size()-1; x >= 0; x--) {
            SourceElement child = children.get(x);

            if (((JavacElement)child).is(filter)) {
                return child;
            }
        }
        return null;
    }

    protected List<SourceElement> getChildrenRecursive(byte filter) {
        List<SourceElement> children = new ArrayList<SourceElement>();
        getChildrenRecursive(filter, children);
        return children;
    }
    /**
     * Depth-first in child order. Each matching child is added before its own matches, and the
     * search goes into every child whether or not it matched.
     */
    private void getChildrenRecursive(byte filter, List<SourceElement> chosenChildren) {
        List<SourceElement> children = getChildren();
        for (SourceElement child : children) {
            if (((JavacElement)child).is(filter)) {
                chosenChildren.add(child);
            }
            ((JavacElement)child).getChildrenRecursive(filter, chosenChildren);
        }
    }
    /**
     * Filters 1 to 85 are exact symbol kinds; every other value, including 0, goes to the group
     * tests in isFilter.
     */
    public final boolean is(byte filter) {
        if (1 <= filter && filter < 86)
            return this.getSymbolKind() == filter;
        return isFilter(filter);
    }

    /**
     * Filter 0 matches any element and unlisted filters match none. The rest test this element's
     * symbol kind against fixed ranges or sets; filter 89, for example, accepts kinds 32 through
     * 49.
     */
    public final boolean isFilter(byte filter) {
        int symKind = getSymbolKind();
        switch (filter) {
            case 0:
                return true;
            case 86:
                return srcIsMemberDeclaration(symKind);
            case 87:
                return srcIsMemberDeclaration(symKind) && (symKind != 5);
            case 88:
                return srcIsBlockElement(symKind);
            case 89:
                return 32 <= symKind && symKind < 50;
            case 90:
                return 50 <= symKind && symKind < 70;
            case 91:
                return isScope();
            case 93:
                return symKind == 70 || symKind == 73;
            case 94:
                return 70 <= symKind && symKind < 77;
            case 95:
                return 77 <= symKind && symKind < 80;
            case 97:
                return symKind == 13 || symKind == 28 || symKind == 31;
            case 98:
                return symKind == 18;
            case 99:
                return symKind == 10 || symKind == 7;
            case 100:
                return symKind == 10;
            case 101:
                return symKind == 17;
            default:
                return false;
        }
    }

    /**
     * Any SourceMember counts as a scope, and other elements count only for the listed symbol
     * kinds. getScope reaches this test through filter 91.
     */
    protected boolean isScope() {
        if (this instanceof SourceMember)
            return true;
        switch (getSymbolKind()) {
        case 1:
        case 2:
        case 3:
        case 15:
        case 18:
        case 22:
        case 30:
        case 35:
        case 42:
        case 48:
        case 67:
            return true;
        default:
            return false;
        }
    }
    
    /**
     * Works on a raw symbol kind, so it can be applied without an element. Filters 86 and 87 build
     * on it, and 87 also excludes kind 5.
     */
    public static boolean srcIsMemberDeclaration(int k) {
		switch (k) {
		case 3:
		case 5:
		case 6:
		case 7:
		case 9:
		case 19:
			return true;
		default:
			return false;
		}
	}

    /**
     * Accepts kinds 3, 18 and 23, plus the 32-49 range that filter 89 also covers; filter 88 uses
     * it.
     */
    public static boolean srcIsBlockElement(int k) {
		switch (k) {
		case 3:
		case 18:
		case 23:
			return true;
		default:
			return 32 <= k && k < 50;
		}
	}
    /**
     * Returns the parent's child iterator positioned just past this element, so previous() yields
     * this element and next() its following sibling. If equals finds no match, the iterator starts
     * at the beginning; with no parent the result is null.
     */
    public ListIterator<SourceElement> getSiblings() {
        SourceElement parent = getParent();
        if (parent != null) {
            List<SourceElement> children = parent.getChildren();
            ListIterator<SourceElement> iter = children.listIterator();
            while (iter.hasNext()) {
                if (equals(iter.next())) {
                    return iter;
                }
            }
            return children.listIterator();
        }
        return null;
    }
 
    /**
     * Works like getSiblings() but over the parent's mask-filtered list. When the parent is a
     * JavacElement that list is newly built, so changes made through the iterator do not reach the
     * cached children.
     */
    public ListIterator<SourceElement> getSiblings(int mask) {
        SourceElement parent = getParent();
        if (parent != null) {
            List<SourceElement> children = parent.getChildren(mask);
            ListIterator<SourceElement> iter = children.listIterator();
            while (iter.hasNext()) {
                if (equals(iter.next())) {
                    return iter;
                }
            }
            return children.listIterator();
        }
        return null;
    }

    public SourceElement getSiblingBefore() {
        // Mask 65536 sets no bit in the low byte and not 0x20000, so the parent supplies a plain
        // copy of its children without comments.
        return getSiblingBefore(65536);
    }
    
    /**
     * Finds this element with equals, scanning forward, and returns the entry before it. Returns
     * null if the element is first, is absent, or has no parent.
     */
    public SourceElement getSiblingBefore(int mask) {
        SourceElement parent = getParent();
        if (parent != null) {
            List<SourceElement> children = parent.getChildren(mask);
            for (int x = 0; x < children.size(); x++) {
                if (children.get(x).equals(this)) {
                    if (x > 0) {
                        return children.get(x-1);
                    }
                    return null;
                }
            }
            return null;
        }
        return null;
    }
    
    public SourceElement getSiblingAfter() {
        return getSiblingAfter(65536);
    }

    /**
     * Scans from the end and returns the entry after this element. Returns null when the element
     * is last, is absent, or has no parent.
     */
    public SourceElement getSiblingAfter(int mask) {
        SourceElement parent = getParent();
        if (parent != null) {
            List<SourceElement> children = parent.getChildren(mask);
            for (int x = children.size()-1; x >= 0; x--) {
                if (children.get(x).equals(this)) {
                    if (x < children.size() - 1) {
                        return children.get(x+1);
                    }
                    return null;
                }
            }
            return null;
        }
        return null;
    }

    public void visitSelf(SourceVisitor visitor) {
        visitor.visit(this);
    }
    public SourceElement cloneSelf(SourceFile targetFile) {
        throw new UnsupportedOperationException();
    }
    public void addSelf(SourceElement parent) {
        throw new UnsupportedOperationException();
    }
    public void addSelf(SourceElement sibling, boolean before) {
        throw new UnsupportedOperationException();
    }
    public void addSelfBefore(SourceElement sibling) {
        throw new UnsupportedOperationException();
    }
    public void addSelfAfter(SourceElement sibling) {
        throw new UnsupportedOperationException();
    }
    public void replaceSelf(SourceElement newElement) {
        throw new UnsupportedOperationException();
    }
    public void removeSelf() {
        throw new UnsupportedOperationException();
    }

    public abstract JavaElement getCompiledObject();

    /**
     * Resolution simply returns the compiled counterpart that the subclass supplies.
     */
    public JavaElement resolve() {
        return getCompiledObject();
    }
    public void compile() {
    }
    
    /**
     * Bindings are held by the file wrapper, keyed on this element, not in the element itself.
     */
    public NodeBinding getBinding(int key) {
        return getJavacFile().getBinding(this, key);
    }

    public void setBinding(NodeBinding data) {
        getJavacFile().setBinding(this, data);
    }

    public void clearBinding(int key) {
        getJavacFile().clearBinding(this, key);
    }
    
    public boolean reformatSelf(int mask) {
        throw new UnsupportedOperationException();
    }
    public void print(PrintWriter out, int format) {
        throw new UnsupportedOperationException();     
    }
    public void print(PrintWriter out) {
        throw new UnsupportedOperationException();            
    }
    
    /**
     * Array snapshot of the cached children.
     */
    public SourceElement[] getContainedElements() {
        List<SourceElement> children = getChildren();
        return children.toArray(new SourceElement[children.size()]);
    }

    public boolean hasErrors() {
        return false;
    }

    public boolean adjustTextIndentation(int delta, int tabSize, boolean useTabs) {
        throw new UnsupportedOperationException();
    }
    
    public JdkVersion getJdkVersion() {
        return getJavacFile().getJdkVersion();
    }
    
    public List<SourceToken> getTokens() {
        return getTokensImpl(null);
    }

    public List<SourceToken> getTokens(short tokenValue) {
        return getTokensImpl(tokenValue);
    }
    /**
     * getTokens() passes null here and getTokens(short) passes its boxed value. Both return an
     * empty list when the element has no valid span.
     */
    private List<SourceToken> getTokensImpl(Short tokenValue) {
        int startOffset = getStartOffset();
        int endOffset = getEndOffset();
        if ((startOffset >= 0) && (endOffset > startOffset)) {
            return javacFile.getTokens(startOffset, endOffset, tokenValue);
        }
        return Collections.emptyList();
    }
    /**
     * Returns null when the span is unknown or empty; otherwise the file searches only within this
     * element's span.
     */
    public SourceToken getFirstToken(short tokenValue) {
        int startOffset = getStartOffset();
        int endOffset = getEndOffset();
        if ((startOffset >= 0) && (endOffset > startOffset)) {
            return javacFile.getFirstToken(startOffset, endOffset, tokenValue);
        }
        return null;
    }

    public SourceToken getLastToken(short tokenValue) {
        int startOffset = getStartOffset();
        int endOffset = getEndOffset();
        if ((startOffset >= 0) && (endOffset > startOffset)) {
            return javacFile.getLastToken(startOffset, endOffset, tokenValue);
        }
        return null;
    }
    
    protected List<SourceToken> getDocTokens() {
        int startOffset = getStartOffset();
        int endOffset = getEndOffset();
        if ((startOffset >= 0) && (endOffset > startOffset)) {
            return javacFile.getDocTokens(startOffset, endOffset);
        } 
        return Collections.emptyList();
    }
    
    /**
     * Unlike the other token queries, this one takes explicit offsets and does no range check.
     */
    protected List<SourceToken> getTokens(int startOffset, int endOffset) {
        return javacFile.getTokens(startOffset, endOffset, null);
    }

    /**
     * Starts from the parent, never this element, and climbs until an ancestor has one of the
     * listed symbol kinds; returns null if none does.
     */
    public JavaElement getOwner() {
        JavacElement javacElement = parent;
        while (javacElement != null) {
            switch (javacElement.getSymbolKind()) {
            case 3:
            case 5:
            case 6:
            case 7:
            case 9:
            case 10:
            case 11:
            case 13:
            case 14:
            case 17:
            case 18:
            case 19:
            case 21:
            case 25:
            case 26:
            case 27:
            return javacElement;
            default:
                javacElement = javacElement.parent;
                break;
            }
        }
        return null;
    }

    public abstract int getElementKind();
    
    public JavaFile getFile() {
        return getOwningSourceFile();
    }
    
    public boolean isSourceElement() { return true; }
    
    public SourceElement getSourceElement() { return this; }
        
    public boolean isSynthetic() { return false; }

    public boolean isHidden() {
        return false;
    }

    /**
     * Needs both a tree path and a javac element; without either it reports not deprecated.
     */
    public boolean isDeprecated() {
        if (treePath == null) return false;
        JavacFile javacFile = getJavacFile();
        Element element = javacFile.getElement(treePath);
        if (element != null) {
            return javacFile.getElements().isDeprecated(element);
        }
        return false;
    }
    
    public String printCompiledInfo() {
        return "";
    }
    
    /**
     * Finds the first parent with the specified symbol kind, and returns it.
     * Otherwise, returns null.
     * @param symbolKind
     * @return the matching parent, or null
     */
    SourceElement getParent(int symbolKind) {
        // As in getOwner, the search begins at the parent, so an element never matches itself.
        SourceElement parent = getParent();
        while (parent != null) {
            if (parent.getSymbolKind() == symbolKind)
                return parent;
            parent = parent.getParent();
        }
        return null;
    }
    
    /**
     * Returns the nearest ancestor that is a SourceMember, skipping this element itself.
     */
    public SourceMember getOwningMember() {
        SourceElement parent = getParent();
        while (parent != null) {
            if (parent instanceof SourceMember) {
                return (SourceMember)parent;
            }
            parent = parent.getParent();
        }
        return null;
    }
    
    /**
     * Prints the kind description, the numeric kind and an inclusive offset range, so an element
     * spanning 120 to 130 shows [120-129]. Unknown offsets print as -1 and -2.
     */
    public String toString() {
        int kind=getSymbolKind();
        StringBuilder stringBuffer = new StringBuilder(); 
        stringBuffer.append(SymFactory.describe((byte)kind));
        stringBuffer.append(" (");
        stringBuffer.append(kind);
        stringBuffer.append(") [");
        stringBuffer.append(getStartOffset());
        stringBuffer.append('-');
        stringBuffer.append(getEndOffset()-1);
        stringBuffer.append(']');
        return stringBuffer.toString();
    }

    /**
     * Returns the nearest ancestor passing filter 91, that is isScope; this element itself is not
     * considered.
     */
    public SourceElement getScope() {
        JavacElement parent = getParent();
        while (parent != null) {
            if (parent.isFilter((byte) 91)) {
                return parent;
            }
            parent = parent.getParent();
        }
        return null;
    }

    /**
     * The forgiving flag is not used; a new caller context wrapping this element is returned on
     * each call.
     */
    public CallerContext createContext(boolean forgiving) {
        return new JavacCallerContext(this);
    }
}
