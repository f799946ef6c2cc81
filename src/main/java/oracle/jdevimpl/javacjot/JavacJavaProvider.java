package oracle.jdevimpl.javacjot;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.lang.model.element.PackageElement;
import javax.lang.model.element.TypeElement;
import javax.lang.model.type.DeclaredType;
import javax.lang.model.type.TypeKind;
import javax.lang.model.type.TypeMirror;
import javax.lang.model.util.Types;

import oracle.ide.net.URLFileSystem;
import oracle.javatools.buffer.TextBuffer;
import oracle.javatools.buffer.TextBufferFactory;
import oracle.javatools.parser.java.v2.JavaProvider;
import oracle.javatools.parser.java.v2.model.JavaClass;
import oracle.javatools.parser.java.v2.model.JavaPackage;
import oracle.javatools.parser.java.v2.model.JavaType;
import oracle.javatools.parser.java.v2.model.SourceClass;
import oracle.jdeveloper.java.locator.BaseClassLocator;

/**
 * Resolves type and package names against the javac model of one JavacFile.
 */
class JavacJavaProvider
  implements JavaProvider {
   
  JavacJavaProvider(JavacFile javacFile) {
    this.javacFile = javacFile;
  }
   
  public JavaClass getClass(String fqName) {

    int firstBrackets = fqName.indexOf('[', fqName.lastIndexOf('>') + 1);

    // Counts trailing "[]" pairs at two characters each, e.g. "int[][]" has length 7 with '[' at
    // 3, giving 2; any other text after the first '[' changes the count. Brackets inside the type
    // arguments belong to them.
    if (firstBrackets != -1) {

      // dealing with array type
      int dimensions = (fqName.length() - firstBrackets) / 2;

      String nonArrayName = fqName.substring(0, firstBrackets).trim();

      // The component is resolved first; if it cannot be, the array type cannot be either.
      JavaClass foundClass = getClass(nonArrayName);

      if (foundClass == null) return null;

      return (JavaClass) getArrayType(foundClass, dimensions);
    }

    Types types = this.javacFile.getTypes();

    // check for parametered type
    int firstAngle = fqName.indexOf('<');

    if (firstAngle != -1) {

      // A name after "Outer<A>." is a member class of that parameterized type, as in
      // "p.Box<java.lang.String>.Slot": the name before the last such '.' gives the outer type.
      JavaClass outer = null;
      int dot = -1;
      for (int index = closingAngle(fqName, firstAngle) + 1; index < fqName.length(); index++) {
        if (fqName.charAt(index) == '<') index = closingAngle(fqName, index);
        else if (fqName.charAt(index) == '.') dot = index;
      }
      if (dot != -1) {
        outer = getClass(fqName.substring(0, dot));
        if (outer == null) return null;
        fqName = outer.getRawName() + fqName.substring(dot);
        firstAngle = fqName.indexOf('<') != -1 ? fqName.indexOf('<') : fqName.length();
      }

      // A missing '>' takes the arguments up to the end of the name.
      int lastAngle = closingAngle(fqName, firstAngle);

      String args = fqName.substring(Math.min(firstAngle+1, lastAngle), lastAngle);

      List<TypeMirror> typeArguments = getTypeArguments(args);

      JavacJavaClass clazz = null;

      TypeElement element =
        this.javacFile.getTypeElement(fqName.substring(0, firstAngle));
         
      if (element != null) 
        clazz = this.javacFile.getJavacJavaClass(element.asType());
      
      // If any argument failed to resolve the list is empty, so the raw class is returned instead
      // of a parameterized one; a member class with no type parameters still takes its outer type.
      if (clazz != null && (!typeArguments.isEmpty() || outer != null && element.getTypeParameters().isEmpty())) {

        TypeElement typeElement = (TypeElement) types.asElement(clazz.typeMirror);

        TypeMirror[] typeArgsArray =
          typeArguments.toArray(new TypeMirror[typeArguments.size()]);

        return JavacJavaClass.create(types.getDeclaredType(outer == null ? null : (DeclaredType) ((JavacJavaClass) outer).typeMirror,
                                                           typeElement,
                                                           typeArgsArray),
                                     this.javacFile);
      }
      else
        return clazz;
    }

    TypeMirror typeMirror = null;

    // check for primitives
    switch (fqName) {

    case "boolean":
      typeMirror = types.getPrimitiveType(TypeKind.BOOLEAN);
      break;
    case "byte":
      typeMirror = types.getPrimitiveType(TypeKind.BYTE);
      break;
    case "char":
      typeMirror = types.getPrimitiveType(TypeKind.CHAR);
      break;
    case "double":
      typeMirror = types.getPrimitiveType(TypeKind.DOUBLE);
      break;
    case "float":
      typeMirror = types.getPrimitiveType(TypeKind.FLOAT);
      break;
    case "int":
      typeMirror = types.getPrimitiveType(TypeKind.INT);
      break;
    case "long":
      typeMirror = types.getPrimitiveType(TypeKind.LONG);
      break;
    case "short":
      typeMirror = types.getPrimitiveType(TypeKind.SHORT);
      break;
    }

    // For a name that is not a primitive, typeMirror is still null here; when no class comes back,
    // the name is looked up as a type element.
    JavacJavaClass clazz = JavacJavaClass.create(typeMirror,
                                                 this.javacFile);

    if (clazz != null) return clazz;

    TypeElement element = this.javacFile.getTypeElement(fqName);

    if (element != null)
      return JavacJavaClass.create(element.asType(),
                                   this.javacFile);
    else
      return null;
  }

  /**
   * Splits a type-argument list at commas outside angle brackets and resolves each name; one
   * unresolved name makes the whole result empty.
   */
  private List<TypeMirror> getTypeArguments(String arguments) {

    List<TypeMirror> typeMirrors = new ArrayList<TypeMirror>();

    int index = 0, base = 0;
    int len = arguments.length();

    for (; index < len; index++) {

      char c = arguments.charAt(index);

      if (c == ',') { // equivalent to searching for ',' while skipping '<'...'>'

        String typeName = arguments.substring(base, index).trim();
      
        TypeMirror typeArg = getTypeMirror(typeName);

        if (typeArg == null)
          return Collections.emptyList();

        typeMirrors.add(typeArg);

        base = index+1;
      }
      else if (c == '<') {
        // The nested list, to its matching '>', stays with the name it follows, which
        // getTypeMirror resolves whole.
        index = closingAngle(arguments, index);
      }
    }

    // The last argument has no trailing comma, so it is resolved after the loop.
    String typeName = arguments.substring(base, Math.min(index, len)).trim();

    TypeMirror typeArg = getTypeMirror(typeName);

    if (typeArg == null)
      return Collections.emptyList();
      
    typeMirrors.add(typeArg);

    return typeMirrors;
  }

  /**
   * The index of the '>' that closes the '<' at open, or the name's length when none does.
   */
  private static int closingAngle(String name, int open) {
    int depth = 0;
    for (int index = open; index < name.length(); index++) {
      if (name.charAt(index) == '<') depth++;
      else if (name.charAt(index) == '>' && --depth == 0) return index;
    }
    return name.length();
  }

  private TypeMirror getTypeMirror(String name) {

    // The name may have type arguments of its own or be an array type.
    JavaClass clazz = getClass(name);

    if (clazz instanceof JavacJavaClass && !clazz.isPrimitive()) return ((JavacJavaClass) clazz).typeMirror;

    return null;
  }
   
  public JavaClass getClass(String fqPrefix,
                            String name) {
    return getClass(fqPrefix+"."+name);
  }
  
  public JavaClass getClassByVMName(String fqVMName) {

    int firstBrackets = fqVMName.indexOf('[');

    if (firstBrackets != -1) {

      // dealing with array type
      int dimensions = (fqVMName.length() - firstBrackets) / 2;

      String nonArrayName = fqVMName.substring(0, firstBrackets).trim();

      JavaClass foundClass = getClassByVMName(nonArrayName);

      if (foundClass == null) return null;

      return (JavaClass) getArrayType(foundClass, dimensions);
    }

    // First try getClass(...).
    JavaClass clazz = getClass(fqVMName);

    if (clazz != null) {
      return clazz; 
    }

    int lastSlash = fqVMName.lastIndexOf( '/' );

    String packagePrefix = lastSlash == -1 ? "" : fqVMName.substring( 0, lastSlash );
    packagePrefix = packagePrefix.replace( '/', '.' ); // Convert to fq dot name.

    String className = lastSlash == -1 ? fqVMName : fqVMName.substring( lastSlash + 1 );

    String checkName = "";
    int nextStartPos = 0;

    // Tries ever longer '$'-prefixes of the simple name as an outer class, e.g. "a/b/Outer$Inner"
    // tries "a.b.Outer" then "a.b.Outer$Inner". The loop ends once the whole name has been tried,
    // and never runs for an empty class name.
    while( checkName.length() < className.length() ) {
      int firstDollar = className.indexOf( '$', nextStartPos );

      if( firstDollar == -1 ) {
        checkName = className;
      }
      else {
        checkName = className.substring( 0, firstDollar );
        nextStartPos = firstDollar + 1;
      }

      String fqOuterClassName = BaseClassLocator.buildFQName( packagePrefix,
                                                              checkName );
      JavaClass foundClass = getClass( fqOuterClassName );

      if( foundClass != null ) {
        JavaClass searchClass = locateClassByVMName( foundClass,
                                                     fqVMName );

        if( searchClass != null ) {
          return searchClass;
        }
      }
    }

    return null;
  }

  /**
   * Searches the declared classes depth-first for the one whose VM name equals fqVMName, pruning
   * branches whose name is not a prefix.
   */
  protected JavaClass locateClassByVMName( JavaClass javaClass,
                                           String fqVMName ) {
        // Check if the name is equal, except maybe for trailing inner class part
        String classVMName = javaClass.getVMName();

        if( !fqVMName.startsWith( classVMName ) ){
            return null;
        }

        // If the name is equal, we have a match.
        if( fqVMName.length() == classVMName.length() ) {
            return javaClass;
        }
        // The name has to continue with "$".  If not, no match.
        if( fqVMName.charAt( classVMName.length() ) != '$' ) {
            return null;
        }
        // fqOuterClassName is "part" of this outer class. Get the class that will
        // contain it (its name hopefully starts with what we're looking for).
        Collection innerClasses = javaClass.getDeclaredClasses();

        for( Iterator classIterator = innerClasses.iterator();
             classIterator.hasNext(); ) {
            JavaClass innerClass = (JavaClass)classIterator.next();

            if( innerClass != null ) {
                JavaClass foundClass = locateClassByVMName( innerClass,
                                                            fqVMName );

                if( foundClass != null ) {
                    return foundClass;
                }
            }
        }
        return null;
    }
   
  public JavaType getArrayType(JavaType componentType,
                               int dimensions) {

    // A negative dimension count gives null; zero gives the component type itself, wrapped again.
    if (componentType == null || dimensions < 0)
      return null;

    // A class or a type variable of this model has its own mirror. Types from another model are
    // looked up again by raw name; if javac does not know that name, null is returned.
    TypeMirror typeMirror = JavacUtils.getOwnMirror(componentType);

    if (typeMirror == null) {

      TypeElement element =
        this.javacFile.getTypeElement(componentType.getRawName());

      if (element != null)
        typeMirror = element.asType();
    }

    if (typeMirror != null) {

      Types types = this.javacFile.getTypes();

      for (; dimensions > 0; dimensions--) {
        typeMirror = types.getArrayType(typeMirror);
      }

      return JavacJavaClass.create(typeMirror, this.javacFile);
    }
    else
      return null;
  }
   
  public SourceClass getSourceClass(String fqName) {
    return javacFile.getSourceClassWithFqName(fqName);
  }
   
  public JavaPackage getPackage(String fqPrefix) {
      
    if (fqPrefix == null) return null;

    // Never null for a non-null name: an unknown package comes back name-only, with exists()
    // false.
    PackageElement element = javacFile.getElements().getPackageElement(fqPrefix);

    if (element != null)
      return new JavacJavaPackage(element, javacFile);
    else 
      return new JavacJavaPackage(fqPrefix, javacFile);
  }
  
  public TextBuffer getTextBuffer(URL url) {
    // The streams are closed on every path, and a read failure yields null instead of an
    // exception.
    try (InputStream is = URLFileSystem.openInputStream(url);
         InputStreamReader in = new InputStreamReader(is);
         BufferedReader br = new BufferedReader(in)) {
      TextBuffer textBuffer = TextBufferFactory.createTextBuffer();
      textBuffer.read(br);
      return textBuffer;
    } catch (IOException ioe) {
      return null;
    }
  }

  private JavacFile javacFile;

}
