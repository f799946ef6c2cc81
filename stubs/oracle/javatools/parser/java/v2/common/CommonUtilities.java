/*
 * Stand-in for the host library's CommonUtilities, written from the callers in this project
 * (src/main/java/oracle/jdevimpl/javacjot); it is not the host library.
 */
package oracle.javatools.parser.java.v2.common;

import java.util.Collection;
import java.util.List;
import oracle.javatools.parser.java.v2.model.JavaAnnotation;
import oracle.javatools.parser.java.v2.model.JavaClass;
import oracle.javatools.parser.java.v2.model.JavaElement;
import oracle.javatools.parser.java.v2.model.JavaField;
import oracle.javatools.parser.java.v2.model.JavaFile;
import oracle.javatools.parser.java.v2.model.JavaIsGeneric;
import oracle.javatools.parser.java.v2.model.JavaMember;
import oracle.javatools.parser.java.v2.model.JavaMethod;
import oracle.javatools.parser.java.v2.model.JavaPackage;
import oracle.javatools.parser.java.v2.model.JavaType;
import oracle.javatools.parser.java.v2.model.JavaTypeVariable;
import oracle.javatools.parser.java.v2.model.JavaWildcardType;
import oracle.javatools.parser.java.v2.model.SourceClass;
import oracle.javatools.parser.java.v2.model.SourceMethod;
import oracle.javatools.parser.java.v2.model.expression.SourceExpression;

public class CommonUtilities {
  public static boolean equals(JavaMember a, JavaMember b) {
    throw new UnsupportedOperationException();
  }

  public static boolean equals(JavaPackage a, JavaPackage b) {
    throw new UnsupportedOperationException();
  }

  public static int hashCode(JavaMember member) {
    throw new UnsupportedOperationException();
  }

  public static int hashCode(JavaPackage pkg) {
    throw new UnsupportedOperationException();
  }

  public static String getUniqueIdentifier(JavaClass type) {
    throw new UnsupportedOperationException();
  }

  public static String getUniqueIdentifier(JavaField field) {
    throw new UnsupportedOperationException();
  }

  public static String getUniqueIdentifier(JavaMethod method) {
    throw new UnsupportedOperationException();
  }

  public static String getUniqueIdentifier(JavaPackage pkg) {
    throw new UnsupportedOperationException();
  }

  public static String getUniqueIdentifier(JavaTypeVariable type) {
    throw new UnsupportedOperationException();
  }

  public static String getUniqueIdentifier(JavaWildcardType type) {
    throw new UnsupportedOperationException();
  }

  public static String getDescriptor(JavaClass type) {
    throw new UnsupportedOperationException();
  }

  public static String getDescriptor(JavaField field) {
    throw new UnsupportedOperationException();
  }

  public static String getDescriptor(JavaMethod method) {
    throw new UnsupportedOperationException();
  }

  public static String getDescriptor(JavaTypeVariable type) {
    throw new UnsupportedOperationException();
  }

  public static String getTypeSignature(JavaClass type) {
    throw new UnsupportedOperationException();
  }

  public static String getTypeSignature(JavaMethod method) {
    throw new UnsupportedOperationException();
  }

  public static String getTypeSignature(JavaTypeVariable type) {
    throw new UnsupportedOperationException();
  }

  public static String getSignature(JavaClass type) {
    throw new UnsupportedOperationException();
  }

  public static String getSignature(JavaField field) {
    throw new UnsupportedOperationException();
  }

  public static String getSignature(JavaMethod method) {
    throw new UnsupportedOperationException();
  }

  public static String getSignature(JavaTypeVariable type) {
    throw new UnsupportedOperationException();
  }

  public static JavaField getDeclaredField(JavaType type, String name) {
    throw new UnsupportedOperationException();
  }

  public static Collection<JavaMethod> getDeclaredMethods(JavaType type, String name) {
    throw new UnsupportedOperationException();
  }

  public static JavaMethod getDeclaredMethod(JavaType type, String name, JavaType[] parameters) {
    throw new UnsupportedOperationException();
  }

  public static JavaMethod getDeclaredConstructor(JavaType type, JavaType[] parameters) {
    throw new UnsupportedOperationException();
  }

  public static JavaClass getDeclaredClass(JavaType type, String name) {
    throw new UnsupportedOperationException();
  }

  public static JavaTypeVariable getTypeParameter(JavaIsGeneric owner, String name) {
    throw new UnsupportedOperationException();
  }

  public static boolean matchMethod(JavaMethod method, JavaType[] parameters) {
    throw new UnsupportedOperationException();
  }

  public static JavaType[] getParameterTypes(JavaMethod method) {
    throw new UnsupportedOperationException();
  }

  public static JavaClass getClass(JavaType type, String name) {
    throw new UnsupportedOperationException();
  }

  public static JavaClass getClass(JavaFile file, String name) {
    throw new UnsupportedOperationException();
  }

  public static Collection<JavaField> getFields(JavaType type) {
    throw new UnsupportedOperationException();
  }

  public static JavaField getField(JavaType type, String name) {
    throw new UnsupportedOperationException();
  }

  public static Collection<JavaMethod> getMethods(JavaType type) {
    throw new UnsupportedOperationException();
  }

  public static Collection<JavaMethod> getMethods(JavaType type, String name) {
    throw new UnsupportedOperationException();
  }

  public static JavaMethod getMethod(JavaType type, String name, JavaType[] parameters) {
    throw new UnsupportedOperationException();
  }

  public static Collection<JavaClass> getClasses(JavaType type) {
    throw new UnsupportedOperationException();
  }

  public static List<SourceClass> getSourceAnonymousClasses(SourceClass sourceClass) {
    throw new UnsupportedOperationException();
  }

  public static List<SourceClass> getSourceAnonymousClasses(SourceMethod sourceMethod) {
    throw new UnsupportedOperationException();
  }

  public static List<SourceClass> getSourceLocalClasses(SourceClass sourceClass) {
    throw new UnsupportedOperationException();
  }

  public static Collection<JavaAnnotation> getAnnotations(JavaClass type) {
    throw new UnsupportedOperationException();
  }

  public static JavaAnnotation getAnnotation(JavaClass type, JavaType annotationType) {
    throw new UnsupportedOperationException();
  }

  public static JavaAnnotation getDeclaredAnnotation(JavaElement element, JavaType annotationType) {
    throw new UnsupportedOperationException();
  }

  public static boolean isInheritedAnnotation(JavaAnnotation annotation) {
    throw new UnsupportedOperationException();
  }

  public static boolean isTypeUseAnnotation(JavaAnnotation annotation, boolean explicit) {
    throw new UnsupportedOperationException();
  }

  public static JavaClass getTypeErasure(JavaTypeVariable type) {
    throw new UnsupportedOperationException();
  }

  public static JavaMethod getFunctionalInterfaceMethod(JavaType type) {
    throw new UnsupportedOperationException();
  }

  public static Collection<JavaType> getTargetType(SourceExpression expression, Object context) {
    throw new UnsupportedOperationException();
  }
}
