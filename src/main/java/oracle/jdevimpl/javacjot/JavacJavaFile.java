/*
 * Stands for the compilation unit holding one javac-backed class. It keeps that class, a URL and
 * the javac package element, and it is its own file. The primary class is the one whose name
 * matches the URL's name, falling back to the single listed class. Its source counterpart is
 * reached through the primary class's source element. Because it has no javac Element, it has no
 * annotations and is not deprecated.
 */
package oracle.jdevimpl.javacjot;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.lang.model.element.Element;
import javax.lang.model.element.PackageElement;

import oracle.ide.net.URLFileSystem;
import oracle.javatools.parser.java.v2.common.CommonUtilities;
import oracle.javatools.parser.java.v2.model.JavaClass;
import oracle.javatools.parser.java.v2.model.JavaElement;
import oracle.javatools.parser.java.v2.model.JavaFile;
import oracle.javatools.parser.java.v2.model.JavaPackage;
import oracle.javatools.parser.java.v2.model.SourceClass;
import oracle.javatools.parser.java.v2.model.SourceFile;

class JavacJavaFile
  extends JavacJavaElement
  implements JavaFile
{
  private JavacJavaClass clazz;
  private URL url;
  private PackageElement packageElement;
  private JavacFile javacFile;

  JavacJavaFile(JavacJavaClass clazz, URL url, PackageElement packageElement, JavacFile javacFile)
  {
    this.clazz = clazz;
    this.url = url;
    this.packageElement = packageElement;
    this.javacFile = javacFile;
  }

  @Override
  JavacFile getJavacFile()
  {
    return javacFile;
  }

  @Override
  Element getElement()
  {
    return null;
  }

  public int getElementKind()
  {
    return 6;
  }

  @Override
  public JavaFile getFile()
  {
    return this;
  }

  public JavaElement getOwner()
  {
    return null;
  }

  public JavaPackage getPackage()
  {
    // Builds a new package wrapper on each call; comparisons between wrappers go through the
    // package case of equals.
    return new JavacJavaPackage(packageElement, getJavacFile());
  }

  public String getPackageName()
  {
    return packageElement.getQualifiedName().toString();
  }

  public Collection<JavaClass> getClasses()
  {
    // A fresh one-element list each time, so a caller changing it does not affect this file.
    List<JavaClass> classes = new ArrayList<JavaClass>(1);
    classes.add(clazz);
    return classes;
  }

  public JavaClass getClass(String name)
  {
    return CommonUtilities.getClass(this, name);
  }

  /**
   * The name from URLFileSystem.getName is tried as a class name through CommonUtilities.getClass.
   * If that finds nothing, or there is no URL, the first listed class is returned.
   */
  public JavaClass getPrimaryClass()
  {
    URL url = getURL();
    if (url != null)
    {
      String name = URLFileSystem.getName(url);
      JavaClass clazz = getClass(name);
      if (clazz != null)
      {
        return clazz;
      }
    }
    Collection<JavaClass> classes = getClasses();
    if (!classes.isEmpty())
    {
      return classes.iterator().next();
    }
    return null;
  }

  public URL getURL()
  {
    return url;
  }

  /**
   * With no modifier bits, every access flag test is false and isPackagePrivate is true.
   */
  public int getModifiers()
  {
    return 0;
  }

  public SourceFile getSourceElement()
  {
    JavaClass clazz = getPrimaryClass();
    if (clazz != null)
    {
      SourceClass sourceClass = clazz.getSourceElement();
      if (sourceClass != null)
      {
        return sourceClass.getOwningSourceFile();
      }
    }
    return null;
  }
}
