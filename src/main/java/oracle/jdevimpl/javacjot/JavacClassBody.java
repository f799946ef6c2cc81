package oracle.jdevimpl.javacjot;

import com.sun.source.tree.BlockTree;
import com.sun.source.tree.ClassTree;
import com.sun.source.tree.MethodTree;
import com.sun.source.tree.ModifiersTree;
import com.sun.source.tree.Tree;
import com.sun.source.tree.VariableTree;
import com.sun.source.util.TreePath;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.lang.model.element.Element;
import javax.lang.model.element.ElementKind;

import oracle.javatools.parser.java.v2.model.JavaElement;
import oracle.javatools.parser.java.v2.model.SourceClass;
import oracle.javatools.parser.java.v2.model.SourceClassBody;
import oracle.javatools.parser.java.v2.model.SourceClassInitializer;
import oracle.javatools.parser.java.v2.model.SourceElement;
import oracle.javatools.parser.java.v2.model.SourceEnumConstant;
import oracle.javatools.parser.java.v2.model.SourceFieldDeclaration;
import oracle.javatools.parser.java.v2.model.SourceFieldVariable;
import oracle.javatools.parser.java.v2.model.SourceMember;
import oracle.javatools.parser.java.v2.model.SourceMemberVariable;
import oracle.javatools.parser.java.v2.model.SourceMethod;
import oracle.javatools.parser.java.v2.model.SourceName;
import oracle.javatools.parser.java.v2.model.SourceToken;
import oracle.javatools.parser.java.v2.model.SourceVariable;

/**
 * Wraps JavacClass so that it can pretend to be a {@link SourceClassBody}.
 * <p>
 * This is a simulation of the object because javac Class API doesn't have an
 * equivalent of the class body object.
 */
class JavacClassBody extends JavacElement<Tree, JavacClass>
  implements SourceClassBody
{
  /**
   * The body has no tree of its own, so null goes to the super constructor and the parent's member
   * trees are kept here for building the children.
   */
  JavacClassBody(List<? extends Tree> members, JavacClass parent)
  {
    super(null, parent);
    this.members = members;
  }

  public int getSymbolKind()
  {
    return 4;
  }

  public int getStartOffset()
  {
    // A value below -10 means not yet computed. Once computed, the result is cached, including -1
    // for a failed lookup.
    if (startOffset < -10)
      startOffset = getStartOffsetImpl();
    return startOffset;
  }

  /**
   * Follows the class name and then determines the index of the first opening
   * brace.
   */
  private int getStartOffsetImpl()
  {
    List<SourceToken> tokens = getParent().getTokens();
    if (tokens.isEmpty())
      return -1;

    // An anonymous class has no name to anchor on, so the first token with value 49 among the
    // parent's tokens is taken.
    if (getParent().isAnonymousClass())
    {
      // The first brace after the "new" that spawns the anonymous class
      for (int x = 0; x < tokens.size(); x++)
      {
        SourceToken token = tokens.get(x);
        if (token.getTokenValue() == 49)
          return token.getTokenStart();
      }
    }
    else
    {
      SourceName nameElement = getParent().getNameElement();
      if (nameElement == null)
        return -1;

      int startOffset = nameElement.getStartOffset();
      if (startOffset < 0)
        return -1;

      // Tokens before the name are ignored. If no token starts exactly at the name's offset,
      // nothing is found and -1 is returned.
      boolean foundName = false;
      for (int x = 0; x < tokens.size(); x++)
      {
        SourceToken token = tokens.get(x);
        int tokenStart = token.getTokenStart();
        if (foundName)
        {
          if (token.getTokenValue() == 49)
            return tokenStart;
        }
        else if (tokenStart == startOffset)
          foundName = true;
      }
    }

    // Stuff we don't understand goes here
    return -1;
  }

  public int getEndOffset()
  {
    // The body is taken to end where the parent's last token ends, or -1 when the parent has no
    // tokens. The result is cached the same way as the start offset.
    if (endOffset < -10)
    {
      List<SourceToken> tokens = getParent().getTokens();
      if (tokens.isEmpty())
        endOffset = -1;
      else
        endOffset = tokens.get(tokens.size() - 1).getTokenEnd();
    }
    return endOffset;
  }

  protected List<SourceElement> getChildrenImpl()
  {
    return getSourceMembersImpl();
  }

  public int getElementKind()
  {
    return 0;
  }

  /**
   * Every child is cast to SourceMember, so a child of any other type would throw
   * ClassCastException. A new list is built on each call.
   */
  public List<SourceMember> getSourceMembers()
  {
    List<SourceElement> children = getChildren();
    List<SourceMember> members = new ArrayList<SourceMember>(children.size());
    for (SourceElement child : children)
      members.add((SourceMember)child);
    return members;
  }

  /**
   * Members are turned into children in source order. Consecutive variables are grouped into one
   * field declaration only while they share the same ModifiersTree object. The test is by
   * reference, not equality, so two separate declarations with equal modifiers still give two
   * declarations.
   */
  private List<SourceElement> getSourceMembersImpl()
  {
    JavacFile javacFile = getJavacFile();
    List<SourceElement> children = new ArrayList<SourceElement>();

    // Collect up variables that go into the same field declaration
    ModifiersTree prevModifiers = null;
    List<VariableTree> prevVariables = new ArrayList<VariableTree>();
    boolean isEnum;
    TreePath parentTreePath;
    {
      JavacClass parent = getParent();
      isEnum = parent.isEnum();
      parentTreePath = parent.getTreePath();
    }

    for (Tree tree : members)
    {
      Tree.Kind kind = tree.getKind();
      if (kind == Tree.Kind.VARIABLE)
      {
        // Inside enums, enum constants and fields are both variable trees,
        // so we have to ask for the Element object to figure out what we are
        VariableTree variableTree = (VariableTree)tree;
        if (isEnum)
        {
          // The element lookup needs a path made from the enclosing class path plus this member.
          // If no element is found, the variable falls through and is treated as a field.
          Element element = javacFile.getElement(new TreePath(parentTreePath,
                                                              tree));
          if (element != null
              && element.getKind() == ElementKind.ENUM_CONSTANT)
          {
            children.add(new JavacEnumConstant(variableTree, this));
            continue;
          }
        }

        // Group the fields with the same modifiers into a SourceFieldDeclaration
        ModifiersTree modifiers = variableTree.getModifiers();
        // A null prevModifiers means no group is open.
        if (prevModifiers == null)
        {
          // The first variable imposes the modifiers
          prevModifiers = modifiers;
        }
        else if (prevModifiers != modifiers)
        {
          // This variable doesn't have the same modifiers, so finish off the
          // previous variables
          children.add(new JavacFieldDeclaration(prevVariables, this));
          prevModifiers = modifiers;
          prevVariables = new ArrayList<VariableTree>();
        }
        prevVariables.add(variableTree);
        // Setting prevModifiers to the null modifiers closes the group, so the next variable
        // always starts a new one.
        if (modifiers == null)
        {
          // A variable without a modifiers tree is committed as a field
          // declaration right away
          children.add(new JavacFieldDeclaration(prevVariables, this));
          prevModifiers = modifiers;
          prevVariables = new ArrayList<VariableTree>();
        }
      }
      else
      {
        // If we ever encounter a member that isn't a variable, we need to
        // immediately put in the previous variables we were collecting
        if (prevModifiers != null)
        {
          children.add(new JavacFieldDeclaration(prevVariables, this));
          prevModifiers = null;
          prevVariables = new ArrayList<VariableTree>();
        }

        // The type of the tree might be the a declaration type or we might have
        // just run into a block, look at both possibilities
        if (tree instanceof ClassTree)
        {
          // Class, interface, enum and annotation declarations all implement ClassTree, so this
          // check has to come before the switch on kind.
          children.add(new JavacClass((ClassTree)tree, this));
        }
        else switch (kind)
        {
          case METHOD:
            JavacMethod method = new JavacMethod((MethodTree)tree, this);
            // A synthetic constructor is the default constructor; it is kept
            // aside and never added to the children.
            if (method.isConstructor() && method.isSynthetic())
              defaultConstructor = method;
            else
              children.add(method);
            break;
          case BLOCK:
            // Static and instance initializer blocks
            children.add(new JavacClassInitializer((BlockTree)tree, this));
            break;
        // Any other member kind produces no child.
        default:
          break;
        }
      }
    }
    // Flush a group still open after the last member.
    if (prevModifiers != null)
      children.add(new JavacFieldDeclaration(prevVariables, this));
    return children;
  }

  /**
   * Children of symbol kind 9 are expanded into their variables, and those of kind 7 are added as
   * they are. All other children are skipped, and the order follows the children.
   */
  public Collection<SourceMemberVariable> getSourceMemberVariables()
  {
    List<SourceMemberVariable> variables = new ArrayList<SourceMemberVariable>();
    List<SourceElement> children = getChildren();
    for (SourceElement member : children)
      if (member.getSymbolKind() == 9)
      {
        SourceFieldDeclaration decl = (SourceFieldDeclaration)member;
        for (SourceVariable variable : decl.getVariables())
          variables.add((SourceMemberVariable)variable);
      }
      else if (member.getSymbolKind() == 7)
        variables.add((SourceMemberVariable)member);
    return variables;
  }

  /**
   * A non-enum always gets an empty, unmodifiable list.
   */
  public List<SourceEnumConstant> getSourceEnumConstants()
  {
    // Only enums have enum constants
    if (!getParent().isEnum())
      return Collections.emptyList();

    return getChildren((byte) 7);
  }

  public List<SourceFieldDeclaration> getSourceFieldDeclarations()
  {
    return getChildren((byte) 9);
  }

  public Collection<SourceFieldVariable> getSourceFieldVariables()
  {
    List<SourceFieldVariable> variables = new ArrayList<SourceFieldVariable>();
    List<SourceFieldDeclaration> decls = getSourceFieldDeclarations();
    for (SourceFieldDeclaration decl : decls)
      for (SourceVariable variable : decl.getVariables())
        variables.add((SourceFieldVariable)variable);
    return variables;
  }

  public List<SourceMethod> getSourceMethods()
  {
    return getChildren((byte) 19);
  }

  public List<SourceMethod> getSourceConstructors()
  {
    return getChildren((byte) 6);
  }

  public List<SourceClass> getSourceClasses()
  {
    return getChildren((byte) 3);
  }

  public List<SourceClass> getSourceAnonymousClasses()
  {
    // Anonymous classes are looked up on the parent class
    return getParent().getSourceAnonymousClasses();
  }

  public List<SourceClass> getSourceLocalClasses()
  {
    // Local classes are looked up on the parent class
    return getParent().getSourceLocalClasses();
  }

  public List<SourceClassInitializer> getSourceInitializers()
  {
    return getChildren((byte) 5);
  }

  public JavaElement getCompiledObject()
  {
    return this;
  }

  /**
   * The body carries no modifiers of its own.
   */
  public int getModifiers()
  {
    return 0;
  }

  public boolean isFinal()
  {
    return false;
  }

  private List<? extends Tree> members;
  
  JavacMethod defaultConstructor;
  
}
