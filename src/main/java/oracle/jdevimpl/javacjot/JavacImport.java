/*
 * Wraps one javac ImportTree of a file and resolves what it brings into scope. The imported name
 * is rebuilt from the import's tokens as a JavacName child. getImportedElements splits that name
 * into class and member, or into a package or class plus ".*", resolves it through the owning
 * JavacFile, and caches the resulting list. Lookups by short name and by index both read that
 * cached list, and a successful short-name lookup marks the import as used.
 */
package oracle.jdevimpl.javacjot;

import com.sun.source.tree.ImportTree;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.lang.model.element.PackageElement;
import javax.lang.model.element.TypeElement;
import javax.lang.model.type.TypeMirror;

import oracle.javatools.parser.java.v2.model.JavaClass;
import oracle.javatools.parser.java.v2.model.JavaElement;
import oracle.javatools.parser.java.v2.model.JavaField;
import oracle.javatools.parser.java.v2.model.JavaHasType;
import oracle.javatools.parser.java.v2.model.JavaMethod;
import oracle.javatools.parser.java.v2.model.SourceAnnotation;
import oracle.javatools.parser.java.v2.model.SourceElement;
import oracle.javatools.parser.java.v2.model.SourceImport;
import oracle.javatools.parser.java.v2.model.SourceName;
import oracle.javatools.parser.java.v2.model.SourceToken;

class JavacImport extends JavacElement<ImportTree, JavacFile> implements SourceImport {

  /**
   * Stays null until a short-name lookup succeeds or setUsed is called; isUsed reports null as
   * false.
   */
  private Boolean isUsed;
  /**
   * Built once, lazily and under this object's lock, by getImportedElements; it stays empty when
   * resolution fails partway.
   */
  private List<JavaHasType> importedElements;

  JavacImport(ImportTree importTree, JavacFile parent) {
    super(importTree, parent);
  }

  /**
   * A class matches when its raw name ends with "." plus the short name, so "Map" matches
   * java.util.Map but not java.util.HashMap; fields and methods must match the name exactly. The
   * first match in list order wins and marks the import used; no match gives null.
   */
  JavaHasType getImportedElement(String shortName) {
    Collection imports = getImportedElements();

    Iterator iterator = imports.iterator();
    String dotName = "." + shortName;
    while (iterator.hasNext()) {
      JavaHasType javaHasType = (JavaHasType) iterator.next();
      boolean found = false;
      if (javaHasType instanceof JavaClass) {
        found = ((JavaClass) javaHasType).getRawName().endsWith(dotName);
      }
      else if (javaHasType instanceof JavaField) {
        found = ((JavaField) javaHasType).getName().equals(shortName);
      }
      else if (javaHasType instanceof JavaMethod) {
        found = ((JavaMethod) javaHasType).getName().equals(shortName);
      }
      if (found) {
        isUsed = true;
        return javaHasType;
      }
    }
    return null;
  }

  @Override
  public int getSymbolKind() {
    return 14;
  }

  @SuppressWarnings("rawtypes")
  public SourceName getNameElement() {
    return (SourceName) getChild((byte) 20);
  }

  /**
   * The name starts at the first token valued 4 and extends over each directly following token
   * valued 4, 43 or 63, stopping at the first other value; e.g. tokens valued 4 at 7-11, 43 at
   * 11-12 and 4 at 12-16, then another value, give a name spanning 7 to 16. With no tokens, or no
   * token valued 4, null is returned.
   */
  private SourceName getNameElementImpl() {
    List<SourceToken> tokens = getTokens();
    if (tokens.isEmpty()) {
      return null;
    }
    for (int x = 0; x < tokens.size(); ++x) {
      SourceToken token = tokens.get(x);
      short value = token.getTokenValue();
      if (value == 4) {
        int startOffset = token.getTokenStart();
        int endOffset = token.getTokenEnd();
        for (int y = x + 1; y < tokens.size(); ++y) {
          token = tokens.get(y);
          short tokenValue = token.getTokenValue();
          if (tokenValue != 4 && tokenValue != 43 && tokenValue != 63) {
            break;
          }
          endOffset = token.getTokenEnd();
        }
        // The JavacName has no tree; its span comes only from the two offsets.
        return new JavacName(null, this, startOffset, endOffset);
      }
    }
    return null;
  }

  public void setNameElement(SourceName name) {
    throw new UnsupportedOperationException();
  }

  @Override
  public String getName() {
    return getNameElement().getName();
  }

  public void setName(String name) {
    throw new UnsupportedOperationException();
  }


  @Override
  public int getModifiers() {
    // STATIC is the only modifier reported, in step with isValidModifiers, which accepts just 0 or
    // STATIC.
    return getTree().isStatic() ? Modifier.STATIC : 0;
  }

  public void addModifiers(int modifiers) {
    throw new UnsupportedOperationException();
  }

  public void setModifiers(int modifiers) {
    throw new UnsupportedOperationException();
  }

  public void removeModifiers(int modifiers) {
    throw new UnsupportedOperationException();
  }

  public List<SourceAnnotation> getSourceAnnotations() {
    return Collections.emptyList();
  }

  public boolean isValidModifiers(int modifiers) {
    return modifiers == 0 || modifiers == Modifier.STATIC;
  }

  @Override
  public boolean isStatic() {
    return getTree().isStatic();
  }

  public boolean isUsed() {
    if (isUsed != null) {
      return isUsed;
    }
    return false;
  }

  void setUsed() {
    isUsed = true;
  }

  @SuppressWarnings("unchecked")
  public synchronized Collection<JavaHasType> getImportedElements() {
    if (importedElements == null) {
      importedElements = new ArrayList<JavaHasType>();
      String name = getName();
      // A name ending in ".*" is an on-demand import; its two trailing characters are stripped
      // before lookup.
      boolean starImport = name.endsWith(".*");
      JavacFile javacFile = getJavacFile();
      if (isStatic()) {
        String className;
        String memberName = null;
        if (starImport) {
          className = name.substring(0, name.length() - 2);
        }
        else {
          // A single static import is split at its last dot, so "java.lang.Math.max" gives class
          // "java.lang.Math" and member "max"; with no dot, nothing is imported.
          int index = name.lastIndexOf('.');
          if (index < 0) {
            return importedElements;
          }
          className = name.substring(0, index);
          memberName = name.substring(index + 1);
        }
        // Each failed lookup step returns the list as it stands, which is empty. Because the list
        // is already stored in the field, later calls return that empty result without retrying.
        TypeElement typeElement = javacFile.getTypeElement(className);
        if (typeElement == null) {
          return importedElements;
        }
        TypeMirror asType = typeElement.asType();
        if (asType == null) {
          return importedElements;
        }
        JavacJavaClass clazz = JavacJavaClass.create(asType, javacFile);
        if (clazz == null) {
          return importedElements;
        }
        // A static on-demand import takes the static member classes, fields and methods of the
        // class, declared or inherited (JLS 7.5.4).
        if (starImport) {
          Collection<JavaClass> classes = clazz.getClasses();
          Iterator<JavaClass> iter = classes.iterator();
          while (iter.hasNext()) {
            JavaClass cls = iter.next();
            if (cls.isStatic()) {
              importedElements.add(cls);
            }
          }
          Collection<JavaField> fields = clazz.getFields();
          Iterator<JavaField> fieldIter = fields.iterator();
          while (fieldIter.hasNext()) {
            JavaField field = fieldIter.next();
            if (field.isStatic()) {
              importedElements.add(field);
            }
          }
          Collection<JavaMethod> methods = clazz.getMethods();
          Iterator<JavaMethod> methodIter = methods.iterator();
          while (methodIter.hasNext()) {
            JavaMethod method = methodIter.next();
            if (method.isStatic()) {
              importedElements.add(method);
            }
          }
        }
        else {
          // One member name can match a member class, a field and several overloaded methods at
          // once, declared or inherited (JLS 7.5.3); every static match is added.
          JavaClass memberClass = clazz.getClass(memberName);
          if (memberClass != null && memberClass.isStatic()) {
            importedElements.add(memberClass);
          }
          JavaField field = clazz.getField(memberName);
          if (field != null && field.isStatic()) {
            importedElements.add(field);
          }
          Collection<JavaMethod> methods = clazz.getMethods();
          Iterator<JavaMethod> iter = methods.iterator();
          while (iter.hasNext()) {
            JavaMethod method = iter.next();
            if (method.isStatic() && method.getName().equals(memberName)) {
              importedElements.add(method);
            }
          }
        }
      }
      else {
        if (starImport) {
          String packageOrClassName = name.substring(0, name.length() - 2);
          // A non-static star import is first tried as a package, and its declared classes are
          // added; if no package has that name, it is tried as a class, and its declared member
          // classes are added.
          PackageElement packageElement = javacFile.getElements().getPackageElement(packageOrClassName);
          if (packageElement != null) {
            JavacJavaPackage onePackage = new JavacJavaPackage(packageElement, javacFile);
            importedElements.addAll(onePackage.getDeclaredClasses());
          }
          else {
            JavaClass clazz = javacFile.getJavaType(packageOrClassName);
            if (clazz != null) {
              importedElements.addAll(clazz.getDeclaredClasses());
            }
          }
        }
        else {
          // A single-type import resolves the whole name as a type and adds just that one class.
          TypeElement typeElement = javacFile.getTypeElement(name);
          if (typeElement == null) {
            return importedElements;
          }
          TypeMirror asType = typeElement.asType();
          if (asType == null) {
            return importedElements;
          }
          JavacJavaClass clazz = JavacJavaClass.create(asType, javacFile);
          if (clazz != null) {
            importedElements.add(clazz);
          }
        }
      }
    }
    return importedElements;
  }

  public int getImportedElementCount() {
    return getImportedElements().size();
  }

  public JavaHasType getImportedElementAt(int index) {
    // A negative or too-large index gives null; otherwise the cached collection is walked from its
    // start, so each call costs time linear in the index.
    if (index < 0) {
      return null;
    }
    Collection elements = getImportedElements();
    if (index >= elements.size()) {
      return null;
    }
    else {
      Iterator iterator = elements.iterator();
      int count = 0;
      while (iterator.hasNext()) {
        JavaHasType hasType = (JavaHasType) iterator.next();
        if (count++ == index) {
          return hasType;
        }
      }
    }
    return null;
  }

  @Override
  public JavaClass getQualifyingType() {
    // For a static import, the qualifying type is the owner of the first imported element,
    // provided that owner has element kind 3. Non-static imports, an empty result or any other
    // owner give null.
    if (getTree().isStatic()) {
      JavaHasType element = getImportedElementAt(0);
      if (element != null) {
        JavaElement owner = element.getOwner();
        if (owner != null && owner.getElementKind() == 3) {
          return (JavaClass) owner;
        }
      }
    }
    return null;
  }

  @Override
  public int getElementKind() {
    return 14;
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  @Override
  protected List<SourceElement> getChildrenImpl() {
    // This list holds at most one child, the name built from the tokens; there is none when no
    // token valued 4 exists.
    List<SourceElement> children = new ArrayList<SourceElement>(1);
    SourceName child = getNameElementImpl();
    if (child != null) {
      children.add(child);
    }
    return children;
  }

  @Override
  public JavaElement getCompiledObject() {
    return this;
  }

  public boolean isFinal() {
    return false;
  }

}
