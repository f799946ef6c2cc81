package oracle.jdevimpl.javacjot;

import com.sun.source.tree.AnnotatedTypeTree;
import com.sun.source.tree.ArrayTypeTree;
import com.sun.source.tree.ClassTree;
import com.sun.source.tree.CompilationUnitTree;
import com.sun.source.tree.ExpressionTree;
import com.sun.source.tree.ImportTree;
import com.sun.source.tree.Tree;
import com.sun.source.util.JavacTask;
import com.sun.source.util.TreePath;
import com.sun.source.util.Trees;

import java.io.PrintWriter;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import javax.lang.model.element.Element;
import javax.lang.model.element.ExecutableElement;
import javax.lang.model.element.PackageElement;
import javax.lang.model.element.TypeElement;
import javax.lang.model.type.ExecutableType;
import javax.lang.model.type.TypeKind;
import javax.lang.model.type.TypeMirror;
import javax.lang.model.type.TypeVariable;
import javax.lang.model.type.WildcardType;
import javax.lang.model.util.Elements;
import javax.lang.model.util.Types;
import javax.swing.undo.UndoableEdit;

import oracle.ide.net.URLFileSystem;
import oracle.javatools.buffer.ExpiredTextBufferException;
import oracle.javatools.buffer.TextBuffer;
import oracle.javatools.buffer.TextBufferFactory;
import oracle.javatools.buffer.TextBufferListener;
import oracle.javatools.parser.java.v2.CallerContext;
import oracle.javatools.parser.java.v2.JavaProvider;
import oracle.javatools.parser.java.v2.JdkVersion;
import oracle.javatools.parser.java.v2.SourceFactory;
import oracle.javatools.parser.java.v2.common.PrimitiveType;
import oracle.javatools.parser.java.v2.model.FlowAnalysisListener;
import oracle.javatools.parser.java.v2.model.JavaClass;
import oracle.javatools.parser.java.v2.model.JavaElement;
import oracle.javatools.parser.java.v2.model.JavaHasType;
import oracle.javatools.parser.java.v2.model.JavaIsGeneric;
import oracle.javatools.parser.java.v2.model.JavaMember;
import oracle.javatools.parser.java.v2.model.JavaPackage;
import oracle.javatools.parser.java.v2.model.JavaType;
import oracle.javatools.parser.java.v2.model.JavaTypeVariable;
import oracle.javatools.parser.java.v2.model.NodeBinding;
import oracle.javatools.parser.java.v2.model.SourceAnnotation;
import oracle.javatools.parser.java.v2.model.SourceClass;
import oracle.javatools.parser.java.v2.model.SourceElement;
import oracle.javatools.parser.java.v2.model.SourceError;
import oracle.javatools.parser.java.v2.model.SourceFile;
import oracle.javatools.parser.java.v2.model.SourceImport;
import oracle.javatools.parser.java.v2.model.SourcePackage;
import oracle.javatools.parser.java.v2.model.SourceToken;
import oracle.javatools.parser.java.v2.model.SourceTypeReference;
import oracle.javatools.parser.java.v2.model.doc.SourceDocComment;
import oracle.javatools.parser.java.v2.scanner.JavaLexer;
import oracle.javatools.parser.java.v2.scanner.TokenArray;
import oracle.javatools.parser.java.v2.util.SourceVisitor;
import oracle.javatools.parser.java.v2.write.SourceChange;
import oracle.javatools.parser.java.v2.write.SourceFileListener;
import oracle.javatools.parser.java.v2.write.SourcePreferences;
import oracle.javatools.parser.java.v2.write.SourceTransaction;
import oracle.javatools.parser.java.v2.write.SourceTransactionListener;
import oracle.javatools.util.Pair;
import oracle.jdeveloper.java.JavaModel;

/**
 * A Java source file as seen by javac.
 *
 * This class also manages lookups in the file using a {@code TokenArray}.
 */
public class JavacFile extends JavacElement<CompilationUnitTree, JavacElement>
  implements SourceFile {

  /**
   * The text of the file.
   */
  private String              text;

  /**
   * All tokens.
   *
   * Used for random access.  Do not write (initialize) directly.  Always use
   * the getter.
   */
  private List<SourceToken>   tokens;

  /**
   * Packed token data useful for lookups.
   */
  private TokenArray          tokenArray;

  private Trees               trees;
  private Types               types;
  private Elements            elements;

  private URL                 url;

  private List<SourceError>   parseErrors;

  private List<SourceError>   compileErrors;

  private JavaProvider        javaProvider;

  private SourcePreferences   preferences;

  /**
   * Map elements, by identity, to their NodeBindings.
   */
  private Map<Object, NodeBinding[]> bindingMap = new IdentityHashMap<Object, NodeBinding[]>();

  /**
   * If expired, then cannot be reused.
   */
  private boolean             expired;

  private JdkVersion          jdkVersion;

  private TextBuffer          textBuffer;

  private List<SourceFileListener> listeners;

  /**
   * The import cache is used for non-qualified name resolution via imports.
   *
   * We use {@link JavaHasType} so that can support non-class names.
   */
  private Map<String, JavaHasType> importCache = new HashMap<String, JavaHasType>();

  /**
   * Sentinel cached for names that could not be resolved.
   */
  private JavaType            nullType;

  private Map<String, JavacImport> unusedImports;

  private Map<String, SourceClass> sourceClasses;

  private JavaModel           javaModel;

  /**
   * While a transaction is open, this holds the JavaModel's source file for the same URL, and most
   * SourceFile methods forward to it. closeUpdate resets it to null when the transaction commits
   * or aborts.
   */
  private SourceFile          txnSourceFile;

  /**
   * Tracks the buffer's changeId at the time the buffer was set.  Used
   * to determine if the file has been changed.
   */
  public int                  bufferChangeId       = -1;

  private boolean             compiled;

  private BufferTracker       bufferTracker;
  
  private String              packageName;

  private JavacCompiler       javacCompiler;
  
  /**
   * Represent a Java source file containing any number of classes as viewed
   * by javac.
   */
  public JavacFile(JavacTask task, CompilationUnitTree compilationUnit,
    JdkVersion jdkVersion, URL url, String text) {
    super(compilationUnit, null);
    this.jdkVersion = jdkVersion;
    this.text = text;
    this.url = url;
    // Trees, Types and Elements are taken once from the task that produced compilationUnit, and
    // every tree, element and type query of this file goes through them.
    trees = Trees.instance(task);
    types = task.getTypes();
    elements = task.getElements();

    // Children are built right after the tree path is set. Building them also fills unusedImports,
    // which the import marking methods read without a null check.
    setTreePath(new TreePath(compilationUnit));

    // Create children eagerly.
    getChildren();

    super.javacFile = this;
  }

  /**
   * Get the symbol of this syntax node.
   */
  public int getSymbolKind() {
    return 11;
  }

  @Override
  JavacFile getJavacFile() {
    return this;
  }

  /* (non-Javadoc)
   * @see oracle.javatools.parser.java.v2.model.SourceFile#getJdkVersion()
   */
  @Override
  public JdkVersion getJdkVersion() {
    return jdkVersion;
  }

  /* (non-Javadoc)
   * @see oracle.javatools.parser.java.v2.model.SourceElement#getStartOffset()
   */
  @Override
  public int getStartOffset() {
    if (txnSourceFile != null) {
      return txnSourceFile.getStartOffset();
    }
    // A cached value below -10 counts as not yet computed; any other value, including -1, is kept.
    if (startOffset < -10) {
      startOffset = getStartOffsetImpl();
    }
    return startOffset;
  }

  private int getStartOffsetImpl() {
    List<SourceToken> tokens = getTokens();
    // The file starts at its first token whose value is not 5. If every token has value 5 or there
    // are none, the inherited offset is used.
    for (SourceToken token : tokens) {
      if (token.getTokenValue() == 5) {
        continue;
      }
      return token.getTokenStart();
    }
    return super.getStartOffset();
  }

  /* (non-Javadoc)
   * @see oracle.javatools.parser.java.v2.model.SourceElement#getEndOffset()
   */
  @Override
  public int getEndOffset() {
    if (txnSourceFile != null) {
      return txnSourceFile.getEndOffset();
    }
    if (endOffset < -10) {
      endOffset = getEndOffsetImpl();
    }
    return endOffset;
  }

  private int getEndOffsetImpl() {
    List<SourceToken> tokens = getTokens();
    // This mirrors the start: the last token whose value is not 5 gives the end.
    for (int x = tokens.size() - 1; x >= 0; x--) {
      SourceToken token = tokens.get(x);
      if (token.getTokenValue() == 5) {
        continue;
      }
      return token.getTokenEnd();
    }
    return super.getEndOffset();
  }

  int getStartOffset(Tree tree) {
    if (tree != null) {
      // SourcePositions returns long offsets, which are narrowed to int. Positions javac cannot
      // determine come back as -1, and a null tree gives 0.
      return (int)trees.getSourcePositions().getStartPosition(getTree(), tree);
    }
    return 0;
  }

  int getEndOffset(Tree tree) {
    if (tree != null) {
      return (int)trees.getSourcePositions().getEndPosition(getTree(), tree);
    }
    return 0;
  }

  /**
   * The type of a variable or method as written before its name, which starts at nameStart:
   * brackets after the name, or after a method's parameters (JLS 8.3, 8.4, 10.2), belong to its
   * type only. Null when no type is written, as for an implicit lambda parameter, whose type tree
   * javac fills in with no position.
   */
  Tree getWrittenType(Tree type, int nameStart) {
    while ((type instanceof ArrayTypeTree || type instanceof AnnotatedTypeTree)
           && getEndOffset(type) > nameStart) {
      type = type instanceof ArrayTypeTree ? ((ArrayTypeTree) type).getType()
                                           : ((AnnotatedTypeTree) type).getUnderlyingType();
    }
    return type != null && getStartOffset(type) >= 0 ? type : null;
  }

  TypeMirror getTypeMirror(TreePath treePath) {
    if (treePath == null) {
      return null;
    }
    try {
      // An IllegalArgumentException from Trees is mapped to null, the same as a null path.
      return trees.getTypeMirror(treePath);
    } catch (IllegalArgumentException ex) {
      return null;
    }
  }

  Element getElement(TreePath treePath) {
    if (treePath == null) {
      return null;
    }
    try {
      return trees.getElement(treePath);
    } catch (IllegalArgumentException ex) {
      return null;
    }
  }

  Tree getTree(Element element) {
    if (element == null) {
      return null;
    }
    return trees.getTree(element);
  }

  Types getTypes() {
    return types;
  }

  Elements getElements() {
    return elements;
  }

  Trees getTrees() {
    return trees;
  }

  JavaType getJavaType(TypeMirror typeMirror, JavaElement scope) {
    // Error types and, in the switch, package types yield null.
    if (JavacUtils.isErrorType(typeMirror)) {
      return null;
    }

    TypeKind kind = typeMirror.getKind();
    switch (kind) {
    case PACKAGE:
      return null;
    case EXECUTABLE:
      assert false : "Executable is not a valid java type";
      return null;
    case TYPEVAR:
      // We might have to search for the JavaTypeParam - owner may not be
      // set.
      JavaElement owner = scope;

      Types types = getTypes();
      // This walks outward from the scope to the nearest generic member that declares a type
      // parameter javac considers the same type. The labeled break leaves owner pointing at that
      // member. Both wrapper classes of type parameter are compared.
      typeParamSearch: for (; owner != null; owner = owner.getOwner()) {
        if (owner instanceof JavaMember && owner instanceof JavaIsGeneric) {
          JavaIsGeneric generic = (JavaIsGeneric)owner;
          Collection<JavaTypeVariable> typeParams =
            generic.getTypeParameters();
          for (JavaTypeVariable typeParam : typeParams) {
            if (typeParam instanceof JavacTypeParameter) {
              if (types.isSameType(
                  ((JavacTypeParameter)typeParam).getTypeMirror(),
                  typeMirror)) {
                break typeParamSearch;
              }
            }
            else if (typeParam instanceof JavacJavaTypeVariable) {
              if (types.isSameType(
                    ((JavacJavaTypeVariable)typeParam).typeMirror,
                    typeMirror)) {
                break typeParamSearch;
              }
            }
          }
        }
      }
      // We might never find the JavaTypeParam through scope.  Try finding
      // it via its Element.
      if (owner == null) {
        // For the fallback, the enclosing element of the type variable's element is a method when
        // its type is EXECUTABLE, and otherwise a generic type.
        Element asElement = null;
        if ((asElement = types.asElement(typeMirror)) != null) {
          if ((asElement = asElement.getEnclosingElement()) != null) {
            TypeMirror asType = asElement.asType();
            if (asType.getKind() == TypeKind.EXECUTABLE) {
              Element methodOwner = asElement.getEnclosingElement();
              TypeMirror methodOwnerType =
                methodOwner != null ? methodOwner.asType() : null;
              // A method owner is wrapped directly, with its class taken from the method's
              // enclosing element; a null enclosing element gives a null class type.
              owner =
                new JavacJavaMethod((ExecutableElement)asElement,
                  (ExecutableType)asType,
                  getJavacJavaClass(methodOwnerType), this);
            }
            else {
              // A type owner is resolved recursively through this method with the same scope.
              owner = getJavaType(asType, scope);
            }
          }
        }
      }
      // owner stays null if the type variable has no element or that element has no enclosing
      // element.
      return new JavacJavaTypeVariable((TypeVariable)typeMirror, this,
        (JavaMember)owner);
    case WILDCARD:
      return new JavacJavaWildcardType((WildcardType)typeMirror, this);
    case NONE:
    case ERROR:
    case OTHER:
      // pseudo-kinds.  Should not appear for valid code
      assert false : "Not a valid type";
      return null;
    }

    // Every other kind goes through JavacJavaClass.create.
    JavacJavaClass javacJavaClass = getJavacJavaClass(typeMirror);

    // Attach the matching SourceClass, if any.
    if (javacJavaClass != null && scope instanceof JavacElement) {
      SourceClass sourceClass =
        JavacUtils.resolvedSourceClass(javacJavaClass, (JavacElement)scope);
      // Only a JavacElement scope resolves a SourceClass, and the field is overwritten with
      // whatever resolvedSourceClass returns. Other scopes leave it untouched.
      javacJavaClass.sourceClass = sourceClass;
    }

    return javacJavaClass;

  }

  JavacJavaClass getJavacJavaClass(TypeMirror typeMirror) {
    return JavacJavaClass.create(typeMirror, this);
  }

  JavaClass getJavaType(String fqClassName) {
    return getProvider().getClass(fqClassName);
  }

  TypeElement getTypeElement(String fqClassName) {
    try {
      // Any exception from the lookup, not only a missing class, becomes null.
      return elements.getTypeElement(fqClassName);
    } catch (Exception ex) {
      return null; 
    }
  }
  
  public String getText() {
    if (txnSourceFile != null) {
      return txnSourceFile.getText();
    }
    return text;
  }

  public synchronized List<SourceToken> getTokens() {
    if (txnSourceFile != null) {
      return txnSourceFile.getTokens();
    }
    // Tokens and tokenArray are built together on first use under the lock, so code reading
    // tokenArray must call getTokens() first.
    if (tokens == null) {
      initTokens();
    }
    return tokens;
  }

  private void initTokens() {
    JavaLexer javaLexer = new JavaLexer();
    // The lexer runs over the text given at construction, not over the TextBuffer, so buffer edits
    // do not change these tokens.
    javaLexer.setTextBuffer(TextBufferFactory.createReadTextBuffer(text));
    tokenArray = new TokenArray(javaLexer);
    // Index i of tokens matches slot i of tokenArray, which the index-based lookups rely on.
    tokens = new ArrayList<SourceToken>(tokenArray.tokenCount);
    for (int x = 0; x < tokenArray.tokenCount; x++) {
      tokens.add(new SourceToken(tokenArray.tokenStarts[x],
        tokenArray.tokenEnds[x], tokenArray.tokenValues[x]));
    }
  }

  protected List<SourceToken> getTokens(int startOffset, int endOffset,
    Short tokenValue) {
    List<SourceToken> tokens = new ArrayList<SourceToken>();

    List<SourceToken> allTokens = getTokens();

    // A negative index from offset2index means no token at the start. The scan stops at the first
    // token ending past endOffset, so a token straddling endOffset is excluded. A null tokenValue
    // collects every token in range.
    for (int i = tokenArray.offset2index(startOffset, true); i >= 0 &&
         i < allTokens.size(); i++) {
      SourceToken token = allTokens.get(i);
      if (token.getTokenEnd() > endOffset) {
        break;
      }
      if (tokenValue == null || tokenValue.shortValue() == token.getTokenValue()) {
        tokens.add(token);
      }
    }
    return tokens;
  }

  public SourceToken getFirstToken(int startOffset, int endOffset,
    short tokenValue) {

    List<SourceToken> allTokens = getTokens();

    int i = tokenArray.offset2index(startOffset, true);
    if (i < 0) {
      return null;
    }
    for (; i < allTokens.size(); i++) {
      SourceToken token = allTokens.get(i);
      if (token.getTokenEnd() > endOffset) {
        break;
      }
      if (tokenValue == token.getTokenValue()) {
        return token;
      }
    }
    return null;
  }

  public SourceToken getLastToken(int startOffset, int endOffset,
    short tokenValue) {

    List<SourceToken> allTokens = getTokens();

    // This scans backward from the token at endOffset and stops at the first token starting before
    // startOffset. An index past the list returns null, and a negative one skips the loop.
    int i = tokenArray.offset2index(endOffset, false);
    if (i >= allTokens.size()) {
      return null;
    }
    for (; i >= 0; i--) {
      SourceToken token = allTokens.get(i);
      if (token.getTokenStart() < startOffset) {
        break;
      }
      if (tokenValue == token.getTokenValue()) {
        return token;
      }
    }
    return null;
  }

  List<SourceToken> getDocTokens(int startOffset, int endOffset) {
    List<SourceToken> tokens = new ArrayList<SourceToken>();

    List<SourceToken> allTokens = getTokens();

    for (int i = tokenArray.offset2index(startOffset, true); i >= 0 &&
         i < allTokens.size(); i++) {
      SourceToken token = allTokens.get(i);
      if (token.getTokenEnd() > endOffset) {
        break;
      }
      switch (token.getTokenValue()) {
      case 24:
      case 25:
        tokens.add(token);
        break;
      default:
        break;
      }
    }
    return tokens;
  }

  public void setParseErrors(List<SourceError> errors) {
    this.parseErrors = errors;
  }

  public void setCompileErrors(List<SourceError> errors) {
    this.compileErrors = errors;
  }

  /**
   * This returns itself.
   */
  public SourceFile getOwningSourceFile() {
    return this;
  }

  CompilationUnitTree getCompilationUnit() {
    return getTree();
  }
  
  /**
   * Return the version of the Java language used by this source file.
   */
  @Deprecated
  public int getLanguageVersion() {
    return getJdkVersion().getJ2se();
  }

  /**
   * Return the entity for the package name for this source file.
   * @return
   * Returns {@code null} in the default package.
   */
  public SourcePackage getSourcePackage() {
    if (txnSourceFile != null) {
      return txnSourceFile.getSourcePackage();
    }
    return (SourcePackage)getChild((byte)21);
  }

  /**
   * Return the fully qualified package name for this source file.
   * @return
   * Returns {@code ""} in the default package.
   */
  public String getPackageName() {
    if (txnSourceFile != null) {
      return txnSourceFile.getPackageName();
    }
    if (packageName == null) {
      // The name is cached after the first call. The default package gives "", and otherwise it is
      // the printed form of the package expression, such as "a.b.c".
      ExpressionTree packageTreeName = getTree().getPackageName();
      if(packageTreeName != null) {
        packageName = packageTreeName.toString();
      } else {
        packageName = "";
      }
    }
    return packageName;
  }

  /**
   * Update a source element.
   * @param sourcePackage
   * @throws UnsupportedOperationException
   */
  public void setSourcePackage(SourcePackage sourcePackage) {
    if (txnSourceFile != null) {
      txnSourceFile.setSourcePackage(sourcePackage);
      return;
    }
    throw new UnsupportedOperationException();
  }

  /**
   * Update a source element by finding the package for the passed name.
   * @param packageName
   * @throws UnsupportedOperationException
   */
  public void setPackageName(String packageName) {
    if (txnSourceFile != null) {
      txnSourceFile.setPackageName(packageName);
      return;
    }
    throw new UnsupportedOperationException();
  }

  /**
   * Return all import declarations for this file.
   */
  public List<SourceImport> getSourceImports() {
    if (txnSourceFile != null) {
      return txnSourceFile.getSourceImports();
    }
    return getChildren((byte)14);
  }

  /**
   * Return a set of fully qualified names generated from all the imports for
   * this file.
   */
  public Set<String> getSourceImportNames() {
    if (txnSourceFile != null) {
      return txnSourceFile.getSourceImportNames();
    }
    List<SourceImport> imports = getSourceImports();
    Set<String> names = new HashSet<String>(imports.size());
    for (SourceImport oneImport : imports) {
      names.add(oneImport.getName());
    }
    return names;
  }

  /**
   * Return the source entities for all top-level classes in this file.
   */
  public List<SourceClass> getSourceClasses() {
    if (txnSourceFile != null) {
      return txnSourceFile.getSourceClasses();
    }
    return getChildren((byte)3);
  }

  /**
   * Return the class in this file with the given name.
   * @param name
   */
  public SourceClass getSourceClass(String name) {
    if (txnSourceFile != null) {
      return txnSourceFile.getSourceClass(name);
    }

    // Only top-level classes are searched.
    List<SourceClass> classes = getSourceClasses();
    for (SourceClass clazz : classes) {
      if (clazz.getName().equals(name)) {
        return clazz;
      }
    }
    return null;
  }

  /**
   * Return the primary top-level class for this unit.
   * Returns {@code null} if not found.
   */
  public SourceClass getSourcePrimaryClass() {
    if (txnSourceFile != null) {
      return txnSourceFile.getSourcePrimaryClass();
    }
    List<SourceClass> classes = getSourceClasses();
    // The primary class is the top-level class whose name equals the file name as
    // URLFileSystem.getName reports it; null if none matches.
    String fileName = URLFileSystem.getName(url);
    for (SourceClass clazz : classes) {
      if (clazz.getName().equals(fileName)) {
        return clazz;
      }
    }
    return null;
  }

  public SourceFile cloneSelf(TextBuffer textBuffer) {
    if (txnSourceFile != null) {
      return txnSourceFile.cloneSelf(textBuffer);
    }
    throw new UnsupportedOperationException();
  }

  public SourceFactory getFactory() {
    if (txnSourceFile != null) {
      return txnSourceFile.getFactory();
    }
    throw new UnsupportedOperationException();
  }

  /**
   * Return the names of the type references found in the file.
   */
  public List<String> getPossibleTypes() {
    if (txnSourceFile != null) {
      return txnSourceFile.getPossibleTypes();
    }

    // Each reference name appears once, in no particular order.
    final Set<String> possibleTypes = new HashSet<String>();
    SourceVisitor visitor = new SourceVisitor() {
        public void whenEnterTypeRef(SourceTypeReference sourceType) {
          possibleTypes.add(sourceType.getName());
        }
      };
    visitor.visit(this);

    return new ArrayList<String>(possibleTypes);
  }

  /**
   * Return whether a compiled report has been done on this file.
   */
  public boolean isCompiled() {
    if (txnSourceFile != null) {
      return txnSourceFile.isCompiled();
    }
    return compiled;
  }

  /**
   * Compile this file once, recording any compile errors.
   */
  public synchronized void compile() {
    // This runs at most once: compiled is set even when no compiler was supplied, so later calls
    // never compile. The result replaces any earlier compile errors.
    if (!isCompiled()) {
      if (javacCompiler != null) {
        setCompileErrors(javacCompiler.compile(this));
      }
      compiled = true;
    }
  }

  /**
   * Do a full and deep compile operation.
   */
  public void compile(List<FlowAnalysisListener> listeners) {
    if (txnSourceFile != null) {
      txnSourceFile.compile(listeners);
    }
    compile();
  }

  public boolean isFullyCompiled() {
    if (txnSourceFile != null) {
      return txnSourceFile.isFullyCompiled();
    }
    return isCompiled();
  }

  public void doFullCompile() {
    if (txnSourceFile != null) {
      txnSourceFile.doFullCompile();
    }
    compile();
  }

  /**
   * Request cancellation of any ongoing compile operation.
   */
  public void cancelCompile() {
    if (txnSourceFile != null) {
      txnSourceFile.cancelCompile();
    }
  }

  /**
   * Clear any compiled information and hard links to other elements.
   */
  public void clearCompiledInfo() {
    if (txnSourceFile != null) {
      txnSourceFile.clearCompiledInfo();
      return;
    }
    expire();
  }

  /**
   * Expire the whole file.
   */
  public void expire() {
    if (txnSourceFile != null) {
      txnSourceFile.expire();
    }
    // Expiry happens once. Listeners are told before the model and provider references are
    // dropped, and later calls do nothing.
    if (!expired) {
      expired = true;
      callSourceFileListeners();

      javaModel = null;
      javaProvider = null;
    }
  }

  /**
   * Has this file expired.
   */
  public boolean isExpired() {
    if (txnSourceFile != null) {
      return txnSourceFile.isExpired();
    }
    // Checking may itself expire the file: a buffer whose change id differs from the one recorded
    // when it was set or made, or a buffer that has expired, expires this file. Without a buffer,
    // only an explicit expire() does.
    if (!expired && textBuffer != null) {
      try {
        if (bufferChangeId != textBuffer.getChangeId()) {
          expire();
        }
      } catch (ExpiredTextBufferException ex) {
        expire();
      }
    }
    return expired;
  }

  /**
   * Is this file a "package-info" file.
   */
  public boolean isPackageInfoFile() {
    return "package-info".equals(URLFileSystem.getName(url));
  }

  public boolean hasParseErrors() {
    if (txnSourceFile != null) {
      return txnSourceFile.hasParseErrors();
    }
    return parseErrors != null && !parseErrors.isEmpty();
  }

  /**
   * Return any parse errors.
   */
  public List<SourceError> getParseErrors() {
    if (txnSourceFile != null) {
      return txnSourceFile.getParseErrors();
    }
    if (parseErrors == null) {
      // An empty list is returned rather than null when no errors were set.
      return Collections.emptyList();
    }
    return parseErrors;
  }

  public boolean hasCompileErrors() {
    if (txnSourceFile != null) {
      return txnSourceFile.hasCompileErrors();
    }
    return compileErrors != null && !compileErrors.isEmpty();
  }

  /**
   * Return any compile errors.
   */
  public List<SourceError> getCompileErrors() {
    if (txnSourceFile != null) {
      return txnSourceFile.getCompileErrors();
    }
    return compileErrors == null ? Collections.<SourceError>emptyList() :
      compileErrors;
  }

  public boolean hasErrors(int severity, int errorCategory) {
    return !getErrors(severity, errorCategory).isEmpty();
  }

  public Collection<SourceError> getErrors(int severity, int errorCategory) {
    if (txnSourceFile != null) {
      return txnSourceFile.getErrors(severity, errorCategory);
    }
    List<SourceError> diagnostics = new ArrayList<SourceError>();
    // errorCategory is a bit set, where 2 adds parse errors and 4 adds compile errors, so 6
    // selects both. Errors below severity are then removed, and the result is always a new list.
    if ((errorCategory & 2) != 0) {
      diagnostics.addAll(getParseErrors());
    }
    if ((errorCategory & 4) != 0) {
      diagnostics.addAll(getCompileErrors());
    }
    // Filter if needed
    if (diagnostics.isEmpty()) {
      return diagnostics;
    }
    for (Iterator<SourceError> iterator = diagnostics.iterator(); iterator.hasNext(); ) {
      SourceError error = iterator.next();
      if (error.getErrorSeverity() < severity) {
        iterator.remove();
      }
    }
    return diagnostics;
  }

  /**
   * Return the URL of this source.
   */
  public URL getURL() {
    return url;
  }

  /**
   * Update the URL for this source.
   * @param url
   */
  public void setURL(URL url) {
    if (txnSourceFile != null) {
      txnSourceFile.setURL(url);
    }
    this.url = url;
  }

  /**
   * Return the associated JavaProvider.
   */
  public JavaProvider getProvider() {
    if (txnSourceFile != null) {
      return txnSourceFile.getProvider();
    }
    // The provider is created lazily and dropped by expire(), so an expired file gets a fresh
    // provider on the next call.
    if (javaProvider == null) {
      javaProvider = new JavacJavaProvider(this);
    }
    return javaProvider;
  }

  /**
   * Sets the JavaProvider.
   */
  public void setProvider(JavaProvider provider) {
    if (txnSourceFile != null) {
      txnSourceFile.setProvider(provider);
      return;
    }
    // Only a JavaModel is kept. It enables beginTransaction but is never returned by getProvider.
    if (provider instanceof JavaModel) {
      javaModel = (JavaModel)provider;
    }
  }

  /**
   * Return source preferences for this source.
   */
  public synchronized SourcePreferences getPreferences() {
    if (txnSourceFile != null) {
      return txnSourceFile.getPreferences();
    }
    if (preferences == null) {
      preferences = new SourcePreferences();
    }
    return preferences;
  }

  /**
   * Update the preferences for this source.
   * @param preferences
   */
  public synchronized void setPreferences(SourcePreferences preferences) {
    if (txnSourceFile != null) {
      txnSourceFile.setPreferences(preferences);
    }
    this.preferences = preferences;
  }

  public TextBuffer getTextBuffer() {
    if (txnSourceFile != null) {
      return txnSourceFile.getTextBuffer();
    }
    if (textBuffer == null) {
      // The buffer is created on demand from the original text, without a tracker. Once it exists,
      // setTextBuffer accepts only this same buffer.
      textBuffer = TextBufferFactory.createTextBuffer();
      textBuffer.insert(0, text.toCharArray());
      bufferChangeId = textBuffer.getChangeId();
    }
    return textBuffer;
  }

  public void setTextBuffer(TextBuffer textBuffer) {
    if (txnSourceFile != null) {
      txnSourceFile.setTextBuffer(textBuffer);
    }
    synchronized (this) {
      // Only one buffer may ever be attached. Passing the same buffer again only attaches a tracker
      // if none is, and a different one throws. The change id is recorded so isExpired can detect
      // later edits.
      if (this.textBuffer == null) {
        this.textBuffer = textBuffer;
        bufferChangeId = textBuffer.getChangeId();

        // The tracker listens to the buffer and expires this file on the first insert or remove
        // made outside a transaction.
        bufferTracker = new BufferTracker(this, textBuffer);
      }
      else if (this.textBuffer != textBuffer) {
        throw new IllegalStateException("Buffer already set");
      }
      else if (bufferTracker == null) {
        bufferTracker = new BufferTracker(this, textBuffer);
      }
    }
  }

  public void pinTextBuffer(TextBuffer textBuffer) {
    if (txnSourceFile != null) {
      txnSourceFile.pinTextBuffer(textBuffer);
    }
    setTextBuffer(textBuffer);
  }

  public void unpinTextBuffer() {
    if (txnSourceFile != null) {
      txnSourceFile.unpinTextBuffer();
    }
    // Only the listener is detached; the buffer and recorded change id stay, so isExpired keeps
    // comparing against them.
    if (bufferTracker != null) {
      bufferTracker.clear();
      bufferTracker = null;
    }
  }

  public SourceTransaction beginTransaction() {
    // A second transaction is rejected while the previous one is still open.
    if (txnSourceFile != null)
      throw new IllegalStateException("Transaction already started");
    // An expired file refuses, with or without a model.
    if (isExpired())
      throw new IllegalStateException("This SourceFile has expired");
    // A transaction is possible only after setProvider supplied a JavaModel, the file has a URL
    // and the model has a source file for it. That file is compiled first and the transaction is
    // opened on it; this file forwards to it only once it has begun.
    if ((javaModel != null) && (getURL() != null)) {
      SourceFile modelFile = javaModel.getSourceFile(getURL());
      if (modelFile != null) {
        modelFile.compile();
        final SourceTransaction txn = modelFile.beginTransaction();
        txnSourceFile = modelFile;
        txn.addListener(new SourceTransactionListener() {

            public void changeUpdate(SourceTransaction transaction,
                                     SourceChange change) {
            }


            public void closeUpdate(SourceTransaction transaction,
                                    boolean commit) {
              // Closing, by commit or abort, ends forwarding, so this file answers for itself
              // again.
              txnSourceFile = null;
            }
          });
        return txn;
      }
    }
    // Without a model file, a live file reports UnsupportedOperationException; this class cannot
    // edit itself.
    throw new UnsupportedOperationException();
  }

  public SourceTransaction getTransaction() {
    if (txnSourceFile != null)
      return txnSourceFile.getTransaction();
    return null;
  }

  /**
   * Add a listener of changes to this source file.
   * @param listener
   */
  public synchronized void addSourceFileListener(SourceFileListener listener) {
    if (listener == null) {
      return;
    }
    if (txnSourceFile != null) {
      txnSourceFile.addSourceFileListener(listener);
    }
    // A null listener is ignored. A listener is registered on the transaction file as well as
    // locally, so it stays registered after the transaction ends. Adding it twice registers it
    // twice.
    if (listeners == null) {
      listeners = new ArrayList<SourceFileListener>();
    }
    listeners.add(listener);
  }

  /**
   * Remove a listener of changes to this source file.
   * @param listener
   */
  public synchronized void removeSourceFileListener(SourceFileListener listener) {
    if (listener == null) {
      return;
    }
    // With no local list nothing is removed, not even from the transaction file.
    if (listeners == null) {
      return;
    }
    if (txnSourceFile != null) {
      txnSourceFile.removeSourceFileListener(listener);
    }
    listeners.remove(listener);
  }

  private synchronized void callSourceFileListeners() {
    if (listeners == null) {
      return;
    }
    // Each listener gets expiredUpdate at most once, because expire runs this only on the first
    // call.
    // The loop runs over a copy, so a listener may remove itself when told.
    for (SourceFileListener listener : new ArrayList<SourceFileListener>(listeners)) {
      listener.expiredUpdate(this);
    }
  }

  /**
   * Find the element intersecting an offset.
   * Return this {@code SourceFile} if the offset is not found.
   * @param offset
   */
  public SourceElement getElementAt(int offset) {
    if (txnSourceFile != null) {
      return txnSourceFile.getElementAt(offset);
    }
    return getElementAt(new int[] {offset, offset}, null);
  }

  private SourceElement getElementAt(int[] offsets, Boolean before) {
    // The lookup returns null when the file's own start offset is unknown; otherwise it descends
    // from the file.
    if (hasElementAt(this, offsets) == null) {
      return null;
    }
    return getElementAt(this, offsets, before);
  }

  private SourceElement getElementAt(SourceElement element, int[] offsets,
    Boolean before) {
    List<SourceElement> children = element.getChildren();
    for (int x = 0; x < children.size(); x++) {
      SourceElement child = children.get(x);
      // -1:  Belongs to a previous child
      //  0:  Intersection
      //  1:  Belongs to a later child
      // null:  cannot determine
      Integer hasElement = hasElementAt(child, offsets);
      // A child answering 1 lies wholly before the offset, and a null answer means unknown
      // offsets; both are passed over.
      if (hasElement != null) {
        // The scan relies on children being in ascending offset order, so the first child starting
        // past the offset means the offset lies in the gap before it. BEFORE (true) goes on below
        // with the children before the gap, no preference returns the parent, and AFTER (false)
        // returns that following child.
        if (hasElement == -1) {
          if (before == null || before) {
            children = children.subList(0, x);
            break;
          }
          return child;
        }
        if (hasElement == 0) {
          return getElementAt(child, offsets, before);
        }
      }
    }
    // If get here then no exact match.
    // If there are children and explicit before is true, then we can examine them
    if (children.size() > 0 && before != null && before) {

      // Examine them backwards and return the first one that contains a valid position.
      for (int x = children.size() - 1; x >= 0; x--) {
        // With BEFORE and the offset past every child, or in the gap after these children, the
        // search descends into the last child with known offsets, so the result is the deepest
        // element preceding the offset.
        SourceElement child = children.get(x);
        if (child.getStartOffset() < 0 || child.getEndOffset() < 0) {
          continue;
        }
        return getElementAt(child, offsets, before);
      }
    }
    // Reached when no child claims the offset, including an offset after all children or in a gap
    // without BEFORE, or before the first child with BEFORE; the enclosing element itself is then
    // the answer.
    return element;
  }

  /**
   * Do the element and offsets intersect?
   * @param element
   * @param offsets
   */
  private Integer hasElementAt(SourceElement element, int[] offsets) {
    // -1:  Belongs to a previous child
    //  0:  Intersection
    //  1:  Belongs to a later child
    // null:  cannot determine

    // If a SourceElement reports unknown offsets, then punt and
    // don't allow look up.
    int startOffset = element.getStartOffset();
    // A negative start means the element's position is unknown. Callers skip such a child, and at
    // the top level the whole lookup returns null.
    if (startOffset < 0) {
      return null;
    }
    // An element that starts after the lookup start gives -1, one that ends before the lookup end
    // gives 1, and anything else intersects. Example: for an element spanning 10 to 20, offset 15
    // gives 0, offset 5 gives -1 and offset 25 gives 1; offset 20 still gives 0 because the end is
    // compared with "<".
    if (startOffset > offsets[0]) {
      return -1;
    }
    int endOffset = element.getEndOffset();
    // Get rid of any placeholder objects with bogus start/end
    if (endOffset <= startOffset) {
      // A zero or negative length is widened to one character. An element at 30 with end 30 then
      // covers both offsets 30 and 31.
      endOffset = startOffset + 1;
    }
    if (endOffset < offsets[1]) {
      return 1;
    }
    return 0;
  }

  public SourceElement getElementAt(int offset,
    EnumSet<ElementAtMask> mask) {
    if (txnSourceFile != null) {
      return txnSourceFile.getElementAt(offset, mask);
    }
    // Not all masks are supported
    if (mask == null) {
      // A null mask yields null rather than the plain offset lookup.
      return null;
    }
    if (mask.contains(ElementAtMask.BLANKLINES)) {
      throw new UnsupportedOperationException("ElementAtMask not supported: " +
        ElementAtMask.BLANKLINES);
    }
    if (mask.contains(ElementAtMask.COMMENTS)) {
      throw new UnsupportedOperationException("ElementAtMask not supported: " +
        ElementAtMask.COMMENTS);
    }
    if (mask.contains(ElementAtMask.NEAREST)) {
      throw new UnsupportedOperationException("ElementAtMask not supported: " +
        ElementAtMask.NEAREST);
    }
    if (mask.contains(ElementAtMask.SAME_LINE)) {
      throw new UnsupportedOperationException("ElementAtMask not supported: " +
        ElementAtMask.SAME_LINE);
    }
    if (mask.contains(ElementAtMask.STRUCTURAL)) {
      throw new UnsupportedOperationException("ElementAtMask not supported: " +
        ElementAtMask.STRUCTURAL);
    }
    int[] offsets = new int[] {offset, offset};
    // AFTER is checked before BEFORE, so a mask holding both behaves as AFTER.
    if (mask.contains(ElementAtMask.AFTER)) {
      return getElementAt(offsets, false);
    }
    if (mask.contains(ElementAtMask.BEFORE)) {
      return getElementAt(offsets, true);
    }
    return getElementAt(offsets, null);
  }

  /**
   * Find the element intersecting an offset.
   * Return this {@code SourceFile} if the offset is not found.
   * @param offset
   * @param mask  Bit mask for types of entities the offset may represent.
   */
  @Deprecated
  public SourceElement getElementAt(int offset, int mask) {
    return getElementAt(offset);
  }

  /**
   * Find the element intersecting a contiguous span of offsets.
   * Return this {@code SourceFile} if the offset is not found.
   * (Does not include the element to the right of the end offset.)
   */
  public SourceElement getElementContaining(int startOffset, int endOffset) {
    if (txnSourceFile != null) {
      return txnSourceFile.getElementContaining(startOffset, endOffset);
    }
    return getElementAt(new int[] {startOffset, endOffset}, null);
  }

  /**
   * Find the element intersecting a contiguous span of offsets.
   * Return this {@code SourceFile} if the offset is not found.
   * (Does not include the element to the right of the end offset.)
   */
  public SourceElement getElementContaining(int startOffset, int endOffset,
    EnumSet<ElementAtMask> mask) {
    if (txnSourceFile != null) {
      return txnSourceFile.getElementContaining(startOffset, endOffset, mask);
    }
    return getElementAt(new int[] {startOffset, endOffset}, null);
  }

  /**
   * Return the best token at the given offset.
   */
  public SourceToken getTokenAt(int offset) {
    if (txnSourceFile != null) {
      return txnSourceFile.getTokenAt(offset);
    }
    List<SourceToken> tokens = getTokens();
    int i = tokenArray.offset2index(offset, true);
    // The first token ending past the offset holds it unless it starts after it; an offset in a
    // gap between tokens or outside the text gives null.
    if (i >= 0 && i < tokens.size() && tokens.get(i).getTokenStart() <= offset) {
      return tokens.get(i);
    }
    return null;
  }

  /**
   * Install the imports into a cache for rapid resolution during parsing.
   */
  public void installImportCache() {
    if (txnSourceFile != null) {
      txnSourceFile.installImportCache();
    }
  }


  /**
   * Release the imports cache memory for rapid resolution.
   */
  public void releaseImportCache() {
    if (txnSourceFile != null) {
      txnSourceFile.releaseImportCache();
    }
  }

  /**
   * {@inheritDoc}
   */
  public JavaPackage getPackage() {
    if (txnSourceFile != null) {
      return txnSourceFile.getPackage();
    }
    String packageName = getPackageName();
    PackageElement element = getElements().getPackageElement(packageName);
    // This never returns null: without a PackageElement, the package is built from its name alone.
    if (element != null) {
      return new JavacJavaPackage(element, this);
    }
    return new JavacJavaPackage(packageName, this);
  }

  /**
   * {@inheritDoc}
   */
  public Collection<JavaClass> getClasses() {
    if (txnSourceFile != null) {
      return txnSourceFile.getClasses();
    }
    return new ArrayList<JavaClass>(getSourceClasses());
  }

  /**
   * {@inheritDoc}
   */
  public JavaClass getClass(String name) {
    if (txnSourceFile != null) {
      return txnSourceFile.getClass(name);
    }
    return getSourceClass(name);
  }

  /**
   * {@inheritDoc}
   */
  public JavaClass getPrimaryClass() {
    if (txnSourceFile != null) {
      return txnSourceFile.getPrimaryClass();
    }
    return getSourcePrimaryClass();
  }

  /**
   * {@inheritDoc}
   */
  public int getElementKind() {
    return 6;
  }

  @Override
  protected List<SourceElement> getChildrenImpl() {
    List<SourceElement> children = new ArrayList<SourceElement>();

    JavacPackage javacPackage = null;
    ExpressionTree packageName = getTree().getPackageName();
    // Only a declared package yields a package child, so default-package files start with their
    // imports.
    if (packageName != null) {
      javacPackage = new JavacPackage(packageName, 
                                      getTree().getPackageAnnotations(), 
                                      this);
      children.add(javacPackage);
    }

    List<? extends ImportTree> imports = getTree().getImports();
    // unusedImports is rebuilt whenever children are built. The marking methods remove entries as
    // imports are seen in use, so what remains are imports not yet used.
    unusedImports = new HashMap<String, JavacImport>(imports.size());
    for (ImportTree tree : imports) {
      JavacImport oneImport = new JavacImport(tree, this);
      children.add(oneImport);
      // Add these to the unusedImports. On-demand imports keep their ".*", so "java.util.*" and
      // "java.util" (a type's single-type import) are apart. A later import with the same key
      // replaces the earlier one.
      unusedImports.put(oneImport.getName(), oneImport);
    }

    List<? extends Tree> decls = 
      getTree().getTypeDecls();
    for (Tree decl : decls) {
      // Only class declarations become children; other entries of the type declaration list, such
      // as stray semicolons, are skipped.
      if (decl instanceof ClassTree) {
        children.add(new JavacClass((ClassTree)decl, this));
      }
    }

    return children;
  }

  private Object getBindingId(JavacElement element) {
    return element;
  }

  void setBinding(JavacElement element, NodeBinding newNodeBinding) {
    // Elements are keyed by identity, not by element.hashCode().
    synchronized (bindingMap) {
      // Each element holds at most one binding per binding type. A binding of an existing type
      // replaces it in place; otherwise the array is copied into one that is one longer. Example:
      // holding types 1 and 2, a new type 2 keeps length 2, while a type 3 makes length 3.
      Object id = getBindingId(element);
      NodeBinding[] bindings = bindingMap.get(id);
      if (bindings != null) {
        boolean existingBinding = false;
        int oldLength = bindings.length;
        for (int x = 0; x < oldLength; x++) {
          if (bindings[x].getBindingType() ==
              newNodeBinding.getBindingType()) {
            existingBinding = true;
            bindings[x] = newNodeBinding;
            break;
          }
        }
        if (!existingBinding) {
          // Expand the bindings
          NodeBinding[] newBindings = new NodeBinding[oldLength + 1];
          for (int x = 0; x < oldLength; x++) {
            newBindings[x] = bindings[x];
          }
          newBindings[oldLength] = newNodeBinding;
          bindingMap.put(id, newBindings);
        }
      }
      else {
        bindings = new NodeBinding[1];
        bindings[0] = newNodeBinding;
        bindingMap.put(id, bindings);
      }
    }
  }

  NodeBinding getBinding(JavacElement element, int key) {
    synchronized (bindingMap) {
      // This returns null when the element has no bindings or none of this type.
      Object id = getBindingId(element);
      NodeBinding[] bindings = bindingMap.get(id);
      if (bindings != null) {
        for (NodeBinding binding : bindings) {
          if (binding.getBindingType() == key) {
            return binding;
          }
        }
      }
      return null;
    }
  }

  /**
   * Find all bindings of this input type and clear them out.
   *
   * @param key The binding key to look for.
   */
  public void clearAllBindings(int key) {
    if (txnSourceFile != null) {
      txnSourceFile.clearAllBindings(key);
    }
    synchronized (bindingMap) {
      // The key set is copied first because clearBinding may remove entries from bindingMap during
      // the loop. The monitor is reentrant, so the nested synchronized block in clearBinding does
      // not block.
      List<Object> bindingIdentifiers = new ArrayList<Object>(bindingMap.keySet());
      for (Object bindingIdentifier : bindingIdentifiers) {
        clearBinding(bindingIdentifier, key);
      }
    }
  }

  void clearBinding(JavacElement element, int key) {
    Object id = getBindingId(element);
    clearBinding(id, key);
  }

  private void clearBinding(Object id, int key) {
    // This code does nothing if a specific type of binding is not found.
    synchronized (bindingMap) {
      // Only the first binding of the given type is removed; setBinding keeps at most one per
      // type.
      NodeBinding[] bindings = bindingMap.get(id);
      if (bindings != null) {
        int oldLength = bindings.length;
        for (int x = 0; x < oldLength; x++) {
          if (bindings[x].getBindingType() == key) {
            // Found; create a new array without it.
            if (oldLength == 1) {
              // Removing an element's last binding drops its map entry, so bindingMap never holds
              // empty arrays. Example: [A] cleared of A removes the key, while [A, B] cleared of A
              // leaves [B].
              bindingMap.remove(id);
              break;
            }
            NodeBinding[] newBindings = new NodeBinding[oldLength - 1];
            int z = 0;
            for (int y = 0; y < oldLength; y++) {
              if (y == x) {
                continue;
              }
              newBindings[z++] = bindings[y];
            }
            bindingMap.put(id, newBindings);
            break;
          }
        }
      }
    }
  }

  /**
   * {@inheritDoc}
   */
  public JavaElement getCompiledObject() {
    return this;
  }

  /**
   * {@inheritDoc}
   *
   * @return 0, which is meaningless on a SourceFile
   */
  public int getModifiers() {
    return 0;
  }

  /**
   * {@inheritDoc}
   *
   * @return false, which is meaningless on a SourceFile
   */
  public boolean isFinal() {
    return false;
  }

  /**
   * Resolve a simple (non-qualified) name against the types available in
   * the file.
   */
  JavaHasType resolveName(String nameToFind) {
    // Results are cached; failed lookups are remembered as nullType.
    JavaHasType result = importCache.get(nameToFind);
    // Each requested name gets one cache entry. A miss is stored as the shared nullType sentinel,
    // so later lookups of the same name skip resolveNameImpl and still return null.
    if (result == null) {
      result = resolveNameImpl(nameToFind);
      if (result == null) {
        if (nullType == null) {
          nullType = PrimitiveType.getNullType();
        }
        result = nullType;
      }
      importCache.put(nameToFind, result);
    }
    return result == nullType ? null : result;
  }

  private JavaHasType resolveNameImpl(String nameToFind) {
    // 1. Search single-type imports
    List<SourceImport> imports = getSourceImports();
    // Resolution order is single-type imports, the name as fully qualified, the file's own
    // package, on-demand imports, java.lang, then a member class of a qualifier resolved the same
    // way, and the first hit wins. So a single-type import shadows a class of the same package,
    // and a package class shadows an on-demand import.
    for (SourceImport sourceImport : imports) {
      JavacImport javacImport = (JavacImport)sourceImport;
      if (javacImport.getName().endsWith(".*")) {
        continue;
      }
      JavaHasType importedElement =
        javacImport.getImportedElement(nameToFind);
      if (importedElement != null) {
        return importedElement;
      }
    }

    // 2. Try the name as fully qualified
    JavaClass cls = getJavaType(nameToFind);
    if (cls != null) {
      return cls;
    }

    // 3. Search the file's package
    String packageName = getPackageName();
    // In the default package the name is used as is; otherwise package "p" and name "Foo" become
    // "p.Foo".
    String className =
      packageName.isEmpty() ? nameToFind : packageName + "." + nameToFind;
    cls = getJavaType(className);
    if (cls != null) {
      return cls;
    }

    // 4. Attempt to use the wildcard imports
    for (SourceImport sourceImport : imports) {
      JavacImport javacImport = (JavacImport)sourceImport;
      if (!javacImport.getName().endsWith(".*")) {
        continue;
      }
      JavaHasType importedElement =
        javacImport.getImportedElement(nameToFind);
      if (importedElement != null) {
        return importedElement;
      }
    }

    // 5. Search package java.lang
    cls = getJavaType("java.lang." + nameToFind);
    if (cls != null) {
      return cls;
    }

    // 6. A dotted name whose qualifier names a class is a member class of it (JLS 6.5.5.2)
    int dot = nameToFind.lastIndexOf('.');
    JavaHasType outer = dot > 0 ? resolveName(nameToFind.substring(0, dot)) : null;
    return outer instanceof JavaClass ? ((JavaClass) outer).getClass(nameToFind.substring(dot + 1))
                                      : null;
  }

  List<JavaHasType> listNames() {
    // Names are appended in resolution order but not deduplicated, so a class reachable both
    // through an import and through the package appears twice.
    List<JavaHasType> names = new ArrayList<JavaHasType>();

    // 1. Everything the imports bring in
    List<SourceImport> imports = getSourceImports();
    for (SourceImport sourceImport : imports) {
      JavacImport javacImport = (JavacImport)sourceImport;
      names.addAll(javacImport.getImportedElements());
    }

    // 2. Classes of the file's package
    JavaPackage javaPackage = getPackage();
    if (javaPackage != null) {
      names.addAll(javaPackage.getDeclaredClasses());
    }

    // 3. Classes of package java.lang
    javaPackage = getProvider().getPackage("java.lang");
    if (javaPackage != null) {
      names.addAll(javaPackage.getDeclaredClasses());
    }

    return names;
  }

  SourceDocComment getDocComment(JavacElement element, int startOffset,
    int endOffset, List<SourceAnnotation> annotations) {
    // Look for a doc comment token before the member, then within its
    // leading tokens.

    getTokens(); // TokenArray requires this to be called first.

    // A member start with no token index cannot have a doc comment.
    int startOfMember = tokenArray.offset2index(startOffset, true);
    if (startOfMember < 0) {
      return null;
    }

    // Obtain the annotation ranges now to save time later.
    List<Pair<Integer, Integer>> annoRanges = null;
    if (annotations != null) {
      annoRanges = new ArrayList<Pair<Integer, Integer>>();
      for (SourceAnnotation annotation : annotations) {
        int annoStartOffset = annotation.getStartOffset();
        int annoEndOffset = annotation.getEndOffset();
        // Annotations with a negative start or an end before their start are left out of the
        // ranges.
        if (annoStartOffset >= 0 && annoEndOffset >= annoStartOffset) {
          annoRanges.add(new Pair(annoStartOffset, annoEndOffset));
        }
      }
    }

    search:
    for (int index = startOfMember - 1; index >= 0; --index) {
      short value = tokenArray.tokenValues[index];
      int start = tokenArray.tokenStarts[index];
      int end = tokenArray.tokenEnds[index];

      switch (value) {
      // Skip these
      case 5:
      case 24:
      case 25:
        continue search;
      // Doc comment
      case 26: {
            String text = getText().substring(start, end);
            return new JavacDocParser().getSourceDocComment(element, start, text);
          }
      default:
        if (annoRanges != null && annoRanges.size() > 0) {
          for (Pair<Integer, Integer> range : annoRanges) {
            if (start >= range.first && start < range.second) {
              // The offset points to an annotation of the declaration: the forward search starts
              // at its token.
              startOfMember = index;
              continue search;
            }
          }
        }
      }
      // Reached for a token that is neither skipped nor inside an annotation; any doc comment must
      // then lie within the declaration itself.
      break;
    }

    // An inverted range returns null before the forward pass.
    if (endOffset < startOffset) {
        return null;
    }
    
    int endOfMember = tokenArray.offset2index(endOffset, true);

    search:
    for (int index = startOfMember; index < endOfMember; ++index) {
      short value = tokenArray.tokenValues[index];
      int start = tokenArray.tokenStarts[index];
      int end = tokenArray.tokenEnds[index];

      switch (value) {
      // Skip these
      case 5:
      case 24:
      case 25:
      case 96:
      case 106:
      case 111:
      case 123:
      case 126:
      case 127:
      case 128:
      case 131:
      case 132:
      case 135:
      case 139:
      case 142:
        continue search;
      // Doc comment
      case 26: {
            String text = getText().substring(start, end);
            return new JavacDocParser().getSourceDocComment(element, start, text);
          }
      default:
        if (annoRanges != null && annoRanges.size() > 0) {
          for (Pair<Integer, Integer> range : annoRanges) {
            if (start >= range.first && start < range.second) {
              // Skip over annotations within the declaration.
              startOfMember = range.second;
              continue search;
            }
          }
        }
      }
      break;
    }
    // None found.
    return null;
  }

  /**
   * Update usage of the static method import.
   */
  void markStaticImportUsed(JavacJavaMethod method) {
    // Work is skipped once every import is marked used. If the owning class's raw name is "p.Cls"
    // and the method is m, the name is "p.Cls.m" and the qualifier "p.Cls", matching both "import
    // static p.Cls.m" and "import static p.Cls.*".
    if (unusedImports.size() > 0) {
      String qualifier = method.getOwningClass().getRawName();
      String name = qualifier + "." + method.getName();
      markImportUsed(qualifier, name);
    }
  }

  /**
   * Update usage of the static field import.
   */
  void markStaticImportUsed(JavacJavaField field) {
    if (unusedImports.size() > 0) {
      String qualifier = field.getOwningClass().getRawName();
      String name = qualifier + "." + field.getName();
      markImportUsed(qualifier, name);
    }
  }

  void markImportUsed(JavaType clazz) {
    // unusedImports is filled when the constructor builds children eagerly, so it is not null
    // here.
    if (clazz == null || unusedImports.size() <= 0) {
      return;
    }
    if (clazz.isArray()) {
      // Arrays are reduced to their base component type, so String[][] credits the import of
      // String.
      clazz = clazz.getBaseComponentType();
    }
    if (clazz != null) {
      String name = clazz.getRawName();
      int index = name.lastIndexOf('.');
      // A name with no dot has no qualifier, so only an exact import can match. For
      // "java.util.List" the qualifier is "java.util".
      String qualifier = index > 0 ? name.substring(0, index) : null;
      markImportUsed(qualifier, name);
    }
  }

  private void markImportUsed(String qualifier, String name) {
    // Mark both the single-name import and the on-demand import of the
    // qualifier as used.
    JavacImport oneImport = unusedImports.remove(name);
    // Both the exact name and the qualifier are removed, so both the single-type and the on-demand
    // import are credited, each at most once.
    if (oneImport != null) {
      oneImport.setUsed();
    }
    if (qualifier == null) {
      return;
    }
    oneImport = unusedImports.remove(qualifier + ".*");
    if (oneImport != null) {
      oneImport.setUsed();
    }
  }

  SourceClass getSourceClass(JavacJavaClass javacJavaClass) {
    if (javacJavaClass == null) {
      return null;
    }
    return getSourceClassWithFqName(javacJavaClass.getRawName());
  }

  SourceClass getSourceClassWithFqName(String fqName) {
    // The map is built once, on first lookup, from all top-level classes and, recursively, their
    // nested classes, keyed by raw name. Later changes to the class list are not picked up.
    if (sourceClasses == null) {
      sourceClasses = new HashMap<String, SourceClass>();
      for (SourceClass clazz : getSourceClasses()) {
        fillInSourceClasses(clazz);
      }
    }
    return sourceClasses.get(fqName);
  }

  private void fillInSourceClasses(SourceClass outerClass) {
    sourceClasses.put(outerClass.getRawName(), outerClass);
    for (SourceClass innerClass : outerClass.getSourceClasses()) {
      fillInSourceClasses(innerClass);
    }
  }


  /**
   * Associates a context with this source element.
   *
   * @param context the context to associate
   */
  public void setContext(CallerContext context) {
    if (txnSourceFile != null) {
      txnSourceFile.setContext(context);
      return;
    }
    throw new UnsupportedOperationException();
  }

  /**
   * Returns any context associated with this source element.
   *
   * @return the context or null
   */
  public CallerContext getContext() {
    if (txnSourceFile != null) {
      return txnSourceFile.getContext();
    }
    return null;
  }

  public List<SourceElement> getChildren() {
    if (txnSourceFile != null) {
      return txnSourceFile.getChildren();
    }
    return super.getChildren();
  }

  public List<SourceElement> getChildren(int mask) {
    if (txnSourceFile != null) {
      return txnSourceFile.getChildren(mask);
    }
    return super.getChildren(mask);
  }

  public NodeBinding getBinding(int key) {
    if (txnSourceFile != null) {
      NodeBinding binding = txnSourceFile.getBinding(key);
      if (binding != null) {
        return binding;
      }
    }
    return super.getBinding(key);
  }

  public void setBinding(NodeBinding data) {
    if (txnSourceFile != null) {
      txnSourceFile.setBinding(data);
    }
    super.setBinding(data);
  }

  public void clearBinding(int key) {
    if (txnSourceFile != null) {
      txnSourceFile.clearBinding(key);
    }
    super.clearBinding(key);
  }

  public boolean reformatSelf(int mask) {
    if (txnSourceFile != null) {
      return txnSourceFile.reformatSelf(mask);
    }
    return super.reformatSelf(mask);
  }

  public void print(PrintWriter out, int format) {
    if (txnSourceFile != null) {
      txnSourceFile.print(out, format);
      return;
    }
    super.print(out, format);
  }

  public void print(PrintWriter out) {
    if (txnSourceFile != null) {
      txnSourceFile.print(out);
      return;
    }
    super.print(out);
  }

  public SourceElement[] getContainedElements() {
    if (txnSourceFile != null) {
      return txnSourceFile.getContainedElements();
    }
    return super.getContainedElements();
  }

  public boolean hasErrors() {
    if (txnSourceFile != null) {
      return txnSourceFile.hasErrors();
    }
    return super.hasErrors();
  }

  public JavaElement getOwner() {
    if (txnSourceFile != null) {
      return txnSourceFile.getOwner();
    }
    return super.getOwner();
  }

  public String printCompiledInfo() {
    if (txnSourceFile != null) {
      return txnSourceFile.printCompiledInfo();
    }
    return super.printCompiledInfo();
  }

  public String toString() {
    if (txnSourceFile != null) {
      return txnSourceFile.toString();
    }
    return super.toString();
  }

  public CallerContext createContext(boolean forgiving) {
    if (txnSourceFile != null) {
      return txnSourceFile.createContext(forgiving);
    }
    return super.createContext(forgiving);
  }

  private static class BufferTracker implements TextBufferListener {
    /**
     * Both references are weak so the listener registered on the buffer keeps neither the file nor
     * the buffer reachable.
     */
    private WeakReference<SourceFile> _sourceFileRef;
    private WeakReference<TextBuffer> _textBufferRef;


    private BufferTracker(JavacFile sourceFile, TextBuffer textBuffer) {
      super();
      _sourceFileRef = new WeakReference<SourceFile>(sourceFile);
      _textBufferRef = new WeakReference<TextBuffer>(textBuffer);

      textBuffer.addTextBufferListener(this);
    }

    public void clear() {
      // A tracker that detached itself at an edit may be cleared again by unpinTextBuffer.
      TextBuffer textBuffer = _textBufferRef != null ? _textBufferRef.get() : null;
      if (textBuffer != null) {
        textBuffer.removeTextBufferListener(this);
      }
      _textBufferRef = null;
      _sourceFileRef = null;
    }


    public void insertUpdate(TextBuffer buffer, int offset, int count,
      char[] insertedData) {
      bufferChanged();
    }

    public void removeUpdate(TextBuffer buffer, int offset, int count,
      char[] removedData) {
      bufferChanged();
    }

    public void attributeUpdate(TextBuffer buffer, int attribute) {
      // no implementation
    }

    private void bufferChanged() {
      // A null reference means clear() already ran, so later notifications are ignored.
      if (_sourceFileRef != null) {
        boolean detach = false;
        SourceFile sourceFile = _sourceFileRef.get();
        // If the file has been collected, the tracker removes itself from the buffer.
        if (sourceFile == null) {
          // SourceFile is gone
          detach = true;
        }
        else {
          SourceTransaction txn = sourceFile.getTransaction();
          // Edits made while a transaction is open do not expire the file, and the tracker stays
          // attached.
          if (txn == null) {
            // Automatically expire source file
            detach = true;
            sourceFile.expire();
          }
        }
        if (detach) {
          clear();
        }
      }
    }
  }

  /**
   * Returns this file.
   */
  @Override
  public SourceFile getSourceElement() {
    return this;
  }

  JavaModel getJavaModel() {
    return javaModel;
  }

  public UndoableEdit runInTransaction(Function<SourceTransaction, Boolean> function) {
    UndoableEdit result = null;
    SourceTransaction txn = beginTransaction();
    try {
      // The transaction is committed only when the function returns true. False, null or an
      // exception aborts it in the finally block, and the result is then null.
      Boolean success = function.apply(txn);
      if (Boolean.TRUE.equals(success)) {
        result = txn.commit();
        // don't roll back
        txn = null;
      }
    } finally {
      if (txn != null) {
        txn.abort();
      }
    }
    return result;
  }

  public void setJavacCompiler(JavacCompiler javacCompiler) {
    this.javacCompiler = javacCompiler;
  }
}
