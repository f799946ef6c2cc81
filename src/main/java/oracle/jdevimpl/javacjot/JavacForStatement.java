/*
 * Models both a classic for and an enhanced for over the javac loop trees, with getForType
 * classifying the loop as 2 (enhanced), 1 (classic declaring variables) or 0 (classic with
 * expression initializers). getChildrenImpl builds the children in source order: labels, then the
 * declaration or initializer list, the condition, the update list and finally the body. The public
 * getters read those children by kind and by position, while the private Impl methods build fresh
 * elements for child construction. The getters therefore depend on that order.
 */
package oracle.jdevimpl.javacjot;

import com.sun.source.tree.EnhancedForLoopTree;
import com.sun.source.tree.ExpressionStatementTree;
import com.sun.source.tree.ExpressionTree;
import com.sun.source.tree.ForLoopTree;
import com.sun.source.tree.StatementTree;
import com.sun.source.tree.Tree;
import com.sun.source.tree.VariableTree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import oracle.javatools.parser.java.v2.model.SourceElement;
import oracle.javatools.parser.java.v2.model.SourceLocalVariable;
import oracle.javatools.parser.java.v2.model.SourceLocalVariableDeclaration;
import oracle.javatools.parser.java.v2.model.SourceVariable;
import oracle.javatools.parser.java.v2.model.expression.SourceExpression;
import oracle.javatools.parser.java.v2.model.expression.SourceListExpression;
import oracle.javatools.parser.java.v2.model.statement.SourceForStatement;
import oracle.javatools.parser.java.v2.model.statement.SourceStatement;

class JavacForStatement extends JavacStatement<StatementTree,JavacElement> implements SourceForStatement
{
  JavacForStatement(EnhancedForLoopTree tree, JavacElement parent)
  {
    super(tree, parent);
  }

  JavacForStatement(ForLoopTree tree, JavacElement parent)
  {
    super(tree, parent);
  }
  
  public int getSymbolKind()
  {
    return 42;
  }

  // For types: 2 = enhanced for, 1 = for with a variable declaration,
  // 0 = for with an expression initializer list.
  public byte getForType()
  {
    // Classic loops are classified by building a declaration with getForVariableDeclarationImpl
    // and testing it for null, so each call creates new elements.
    if (getTree().getKind() == Tree.Kind.ENHANCED_FOR_LOOP)
      return 2;
    else
    {
      // A traditional for either declares variables or uses expressions
      // as initializers.
      return getForVariableDeclarationImpl() == null ? (byte) 0 : (byte) 1;      
    }
  }

  public SourceLocalVariableDeclaration getForVariableDeclaration()
  {
    // Reads the first child of kind 18 from the populated children.
    return (SourceLocalVariableDeclaration)getChild((byte) 18);
  }
  
  private SourceLocalVariableDeclaration getForVariableDeclarationImpl()
  {
    if (getTree().getKind() == Tree.Kind.ENHANCED_FOR_LOOP)
    {
      EnhancedForLoopTree tree = (EnhancedForLoopTree)getTree();
      // An enhanced for declares exactly one variable, which is wrapped in a one-element list
      // because the declaration constructor takes a list.
      List<VariableTree> locals = new ArrayList<VariableTree>(1);
      VariableTree variable = tree.getVariable();
      if (variable != null)
      {
        locals.add(tree.getVariable());      
        return new JavacLocalVariableDeclaration(locals, this);
      }
      else
        return null;
    }
    else
    {
      // If there are no initializers, or none of them is a local
      // variable declaration, return nothing
      ForLoopTree tree = (ForLoopTree)getTree();      
      List<? extends StatementTree> initializer = tree.getInitializer();
      if (initializer != null)
      {      
        // Only the first declaration found among the initializers is used. A classic for with no
        // declaring initializer yields null and so counts as type 0.
        List<SourceLocalVariableDeclaration> decls = getLocalVariableDeclarations(initializer, this);
        return decls.size() > 0 ? decls.get(0) : null;
      }
      else      
        return null;
    }    
  }

  public List<SourceLocalVariable> getForVariables()
  {
    SourceLocalVariableDeclaration declaration = getForVariableDeclaration();
    if (declaration != null)
    {
      // Forcast these to SourceLocalVariable
      List<SourceLocalVariable> variables = new ArrayList<SourceLocalVariable>();
      // Copies the declaration's variables into a new list, casting each one to
      // SourceLocalVariable. Without a declaration the result is an empty immutable list.
      List<SourceVariable> declVars = declaration.getVariables();
      for (SourceVariable variable : declVars)
        variables.add((SourceLocalVariable)variable);
      return variables;      
    }
    else
      return Collections.emptyList();
  }

  public SourceListExpression getForInitializationList()
  {
    if (getForType() == 0)
    {    
      List<? extends StatementTree> initializers = 
        ((ForLoopTree)getTree()).getInitializer();
      // The non-empty test mirrors getChildrenImpl, which adds the initializer list only when it
      // has operands. With no initializers, null is returned before getChild could pick up the
      // update list, which shares kind 55.
      if (initializers != null && !initializers.isEmpty())
        return (SourceListExpression)getChild((byte) 55);
    }
        
    return null;
  }
  
  private SourceListExpression getForInitializationListImpl()
  {
    if (getForType() == 0)
    {      
      List<? extends StatementTree> initializers = 
        ((ForLoopTree)getTree()).getInitializer();
      if (initializers != null)
      {
        List<ExpressionTree> expressions = new ArrayList<ExpressionTree>();
        // Only initializers that are expression statements become operands of the list expression.
        for (StatementTree initializer : initializers)        
          if (initializer.getKind() == Tree.Kind.EXPRESSION_STATEMENT)
            expressions.add(((ExpressionStatementTree)initializer).getExpression());        
        return new JavacListExpression(expressions, 26, this);
      }
    }
    
    return null;
  }
  
  public List<SourceExpression> getForInitializations()
  {
    SourceListExpression expression = getForInitializationList();
    if (expression != null)
      return expression.getOperands();
    else
      return Collections.emptyList();
  }

  public SourceExpression getForConditional()
  {
    // For a traditional for, the conditional is the first expression
    // child that is not a list expression
    if (getForType() != 2)
    {
      // Skipping children of symbol kind 55 passes over the initializer and update list
      // expressions, so the first remaining expression child is taken as the condition.
      List<SourceExpression> children = getChildren((byte) 90);
      for (SourceExpression child : children)
        if (child.getSymbolKind() != 55)
          return child;
    }
    
    return null;
  }

  public SourceListExpression getForUpdateList()
  {
    if (getForType() != 2)
    {

      List<? extends ExpressionStatementTree> trees = 
        ((ForLoopTree)getTree()).getUpdate();      
      // The last list child is taken because an initializer list may come before it. In for (i =
      // 0; i < n; i++) both lists are children and the update list is the second. When there are
      // no updates, null is returned first, so a lone initializer list is never mistaken for the
      // updates.
      if (trees != null && !trees.isEmpty())
        return (SourceListExpression)getLastChild((byte) 55);
    }
    
    return null;    
  }
  
  private SourceListExpression getForUpdateListImpl()
  {
    if (getForType() != 2)
    {

      List<? extends ExpressionStatementTree> trees = 
        ((ForLoopTree)getTree()).getUpdate();      
      if (trees != null)
      {
        List<ExpressionTree> expressions = new ArrayList<ExpressionTree>();
        // Each update is an expression statement, unwrapped to its expression for the list
        // operands.
        for (ExpressionStatementTree tree : trees)        
          expressions.add(tree.getExpression());        
        return new JavacListExpression(expressions, 26, this);
      }
    }
    
    return null;
  }

  public List<SourceExpression> getForUpdates()
  {
    SourceListExpression expression = getForUpdateList();
    if (expression != null)
      return expression.getOperands();
    else
      return Collections.emptyList();
  }

  /**
   * For an enhanced for, the first child of kind 90 is the loop's expression, which
   * getChildrenImpl adds after the declaration and before the body.
   */
  public SourceExpression getForCollection()
  {
    // Rules are clear.  The collection is the EXPRESSION
    if (getForType() == 2)
      return (SourceExpression)getChild((byte) 90);
    else
      return null;
  }

  public SourceExpression getControlExpression()
  {
    return null;
  }

  public SourceStatement getPrimaryClause()
  {
    return (SourceStatement) getChild((byte) 89);
  }

  public SourceStatement getEndClause()
  {
    return null;
  }  

  protected List<SourceElement> getChildrenImpl()
  {
    ArrayList<SourceElement> children = new ArrayList<SourceElement>();
    // Labels come first so the children stay in source order. The getters above find the
    // initializer and update lists by their position among these children.
    children.addAll(getStatementLabels());
    
    // The children depend on the type of for.
    byte forType = getForType();
    if (forType == 2)
    {
      SourceLocalVariableDeclaration declaration = getForVariableDeclarationImpl();
      if (declaration != null)
        children.add(declaration);      
      if (getForType() == 2)
      {
        ExpressionTree expression = ((EnhancedForLoopTree)getTree()).getExpression();
        if (expression != null)
          children.add(JavacExpression.createExpression(expression, this));
      }      
    }
    else
    {  
      // Either the initializer expressions or the variable declaration
      // are added, never both.
      if (forType == 0)
      {        
        // An initializer list with no operands is left out, which is why getForInitializationList
        // checks for non-empty initializers before asking for kind 55.
        SourceListExpression expression = getForInitializationListImpl();
        if ((expression != null) && (expression.getOperandCount() > 0))
          children.add(expression);
      }
      else
      {
        SourceLocalVariableDeclaration declaration = getForVariableDeclarationImpl();
        if (declaration != null)
          children.add(declaration);
      }
      // Next add the conditional, if it exists
      if (getForType() != 2)
      {
        ExpressionTree cond = ((ForLoopTree)getTree()).getCondition();
        if (cond != null)
          children.add(JavacExpression.createExpression(cond, this));
      }
      // Finally, add the updates, if they exist
      SourceListExpression expression = getForUpdateListImpl();
      // As with the initializers, an empty update list is not added, so in a loop such as for (int
      // i = 0; i < n;) the header children end at the condition.
      if ((expression != null) && (expression.getOperandCount() > 0))
        children.add(expression);    
    }
    // Finally, the block statement or other statement
    StatementTree stmt = null;
    // Both loop kinds end with their body statement, added last so that it follows every header
    // element.
    if (getForType() == 2)
      stmt = ((EnhancedForLoopTree)getTree()).getStatement();
    else
      stmt = ((ForLoopTree)getTree()).getStatement();
    
    if (stmt != null)
      children.add(createStatement(stmt, this));
    return children;
  }

  @Override
  public short getStatementToken()
  {
    return 114;
  }

}
