/*
 * Adapts a javac PackageElement, or just a qualified name when javac has no element for it, to the
 * parser's JavaPackage model. Each instance keeps one of the two, plus the JavacFile whose
 * Elements utility looks up related packages. getName prefers the stored name. The navigation
 * methods build new instances by the same lookup: the owner by cutting off the last segment, and
 * subpackages by name through getPackage.
 */
package oracle.jdevimpl.javacjot;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.lang.model.element.Element;
import javax.lang.model.element.ModuleElement;
import javax.lang.model.element.Name;
import javax.lang.model.element.PackageElement;
import javax.lang.model.type.TypeMirror;
import javax.lang.model.util.ElementFilter;

import oracle.javatools.parser.java.v2.common.CommonUtilities;
import oracle.javatools.parser.java.v2.model.JavaClass;
import oracle.javatools.parser.java.v2.model.JavaElement;
import oracle.javatools.parser.java.v2.model.JavaPackage;

class JavacJavaPackage
  extends JavacJavaElement
  implements JavaPackage {

  /**
   * Leaves name null, so getName reads the qualified name from the element.
   */
  JavacJavaPackage(PackageElement element, JavacFile javacFile) {

    this.element = element;
    this.javacFile = javacFile;
  }

  /**
   * Leaves element null, so getDeclaredClasses returns an empty list and exists returns false.
   */
  JavacJavaPackage(String name, JavacFile javacFile) {
    this.name = name;
    this.javacFile = javacFile;
  }
  JavacFile getJavacFile() {
    return this.javacFile;
  }

  Element getElement() {
    return this.element;
  }

  public int getElementKind() {
    // package element kind
    return 9;
  }

  public int getModifiers() {
    return 0;
  }

  public JavaElement getOwner() {
    return null;
  }

  public String getName() {
    
    // A stored name wins; an element-backed instance has a null name and falls through to the
    // element.
    if (this.name != null) return this.name;
    
    Name qualName = this.element.getQualifiedName();

    if (qualName != null)
      return qualName.toString();
    else
      return "";
  }

  public String getQualifiedName() {
    return getName();
  }

  public String getUniqueIdentifier() {
    return CommonUtilities.getUniqueIdentifier(this);
  }

  public Collection<JavaClass> getDeclaredClasses() {

    if (element == null) return Collections.emptyList();

    // Each enclosed element's mirror goes through JavacJavaClass.create, and mirrors for which it
    // returns null are dropped.
    List<? extends Element> elements = this.element.getEnclosedElements();

    List<JavaClass> classes = new ArrayList<JavaClass>(elements.size());

    for (Element element : elements) {

      TypeMirror asType = element.asType();

      if (asType != null) {

        JavacJavaClass clazz =
          JavacJavaClass.create(asType,
                                getJavacFile());

        if (clazz != null) classes.add(clazz);
      }
    }

    return classes;
  }

  public JavaPackage getOwningPackage() {

    String qualName = getQualifiedName();

    // For example, "java.util" gives index 4 and the owner "java"; a leading dot at index 0 takes
    // the no-dot branch.
    int index = qualName.lastIndexOf('.');

    if (index > 0) {
      qualName = qualName.substring(0, index);

      JavacFile javacFile = getJavacFile();
      
      PackageElement packageElement =
        javacFile.getElements().getPackageElement(qualName);

      // Falls back to a name-only package, so a dotted name never gets a null owner here.
      if (packageElement != null)
        return new JavacJavaPackage(packageElement, javacFile);
      else 
        return new JavacJavaPackage(qualName, javacFile);
    }
    else {
      // A name with no dot has the unnamed package as owner, or null if javac has no element for
      // it; the unnamed package itself has no owner.
      PackageElement packageElement =
        this.javacFile.getElements().getPackageElement("");
      
      if (packageElement != null && qualName.length() > 0)
        return new JavacJavaPackage(packageElement, this.javacFile);
      else 
        return null;
    }
  }

  public Collection getPackages() {

    // The direct subpackages of this one among the packages of every module javac knows, e.g.
    // "java.util" gives "java.util.concurrent" but not "java.util.concurrent.atomic".
    String prefix = getQualifiedName();
    if (prefix.length() > 0)
      prefix += ".";

    Set<String> names = new TreeSet<String>();
    for (ModuleElement module : getJavacFile().getElements().getAllModuleElements()) {
      for (PackageElement packageElement : ElementFilter.packagesIn(module.getEnclosedElements())) {
        String qualName = packageElement.getQualifiedName().toString();
        // Keeps the text after the prefix up to the next dot: with prefix "java.",
        // "java.util.concurrent" gives index 9 and the name "util". The TreeSet merges repeats
        // across modules and sorts the names.
        if (qualName.length() > prefix.length() && qualName.startsWith(prefix)) {
          int index = qualName.indexOf('.', prefix.length());
          names.add(qualName.substring(prefix.length(), index > 0 ? index : qualName.length()));
        }
      }
    }

    List<JavaPackage> packages = new ArrayList<JavaPackage>(names.size());
    for (String name : names)
      packages.add(getPackage(name));

    return packages;
  }
   
  public JavaPackage getPackage(String name) {

    String packageName = getQualifiedName();

    // The unnamed package has the empty name, so its children take the bare name with no leading
    // dot.
    if (packageName == null || packageName.length() == 0)
      packageName = name;
    else 
      packageName += "."+name;

    JavacFile javacFile = getJavacFile();

    PackageElement packageElement =
      javacFile.getElements().getPackageElement(packageName);

    if (packageElement != null)
      return new JavacJavaPackage(packageElement, javacFile);
    else 
      return new JavacJavaPackage(packageName, javacFile);
  }

  public boolean exists() {
    // Name-only instances report false even when the name is well formed.
    return this.element != null;
  }

  private PackageElement element;
  private JavacFile javacFile;

  private String name;
}
