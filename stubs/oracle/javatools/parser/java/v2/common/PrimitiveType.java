/*
 * Stand-in for the host library's PrimitiveType, written from the callers in this project
 * (src/main/java/oracle/jdevimpl/javacjot); it is not the host library.
 */
package oracle.javatools.parser.java.v2.common;

import java.util.Collection;

import oracle.javatools.parser.java.v2.JavaProvider;
import oracle.javatools.parser.java.v2.JdkVersion;
import oracle.javatools.parser.java.v2.model.JavaClass;
import oracle.javatools.parser.java.v2.model.JavaElement;
import oracle.javatools.parser.java.v2.model.JavaField;
import oracle.javatools.parser.java.v2.model.JavaFile;
import oracle.javatools.parser.java.v2.model.JavaMethod;
import oracle.javatools.parser.java.v2.model.JavaType;
import oracle.javatools.parser.java.v2.model.JavaTypeVariable;
import oracle.javatools.parser.java.v2.model.SourceElement;
import oracle.javatools.parser.java.v2.model.UnresolvedType;
import oracle.javatools.parser.java.v2.model.expression.CompiledTmpVariable;

public class PrimitiveType implements JavaType {
  public static final PrimitiveType[] PRIMITIVE_objects = new PrimitiveType[0];

  public int primCode;

  public static PrimitiveType getPrimitiveType(int primCode) {
    throw new UnsupportedOperationException();
  }

  public static JavaType getNullType() {
    throw new UnsupportedOperationException();
  }

  public static PrimitiveType lookupPrimitive(String rawName) {
    throw new UnsupportedOperationException();
  }

  public static PrimitiveType applyUnboxingConversion(JavaType type, JdkVersion jdk) {
    throw new UnsupportedOperationException();
  }

  public static JavaType applyBoxingConversion(PrimitiveType type, JavaProvider provider,
      JdkVersion jdk) {
    throw new UnsupportedOperationException();
  }

  public boolean isNumeric() {
    throw new UnsupportedOperationException();
  }

  public boolean isIntegral() {
    throw new UnsupportedOperationException();
  }

  public String getRawName() {
    return null;
  }

  public boolean isArray() {
    return false;
  }

  public JavaType getBaseComponentType() {
    return null;
  }

  public Collection<JavaClass> getDeclaredClasses() {
    return null;
  }

  public String getUnqualifiedName() {
    return null;
  }

  public String getQualifiedName() {
    return null;
  }

  public String getVMName() {
    return null;
  }

  public String getDescriptor() {
    return null;
  }

  public String getTypeSignature() {
    return null;
  }

  public String getSignature() {
    return null;
  }

  public boolean isInterface() {
    return false;
  }

  public Collection<JavaMethod> getDeclaredConstructors() {
    return null;
  }

  public boolean isAssignableFrom(JavaType subject) {
    return false;
  }

  public Collection<JavaMethod> getMethods(String name) {
    return null;
  }

  public boolean isEnum() {
    return false;
  }

  public String getPackageName() {
    return null;
  }

  public JavaField getField(String name) {
    return null;
  }

  public JavaMethod getDeclaredConstructor(JavaType[] parameters) {
    return null;
  }

  public JavaMethod getMethod(String name, JavaType[] parameters) {
    return null;
  }

  public boolean isPrimitive() {
    return false;
  }

  public boolean isSubtypeOf(JavaType supertype) {
    return false;
  }

  public boolean isAnnotation() {
    return false;
  }

  public boolean isAnonymousClass() {
    return false;
  }

  public boolean isLocalClass() {
    return false;
  }

  public JavaClass getOwningClass() {
    return null;
  }

  public boolean isStatic() {
    return false;
  }

  public Collection<JavaType> getActualTypeArguments() {
    return null;
  }

  public JavaType getSuperclass() {
    return null;
  }

  public JavaMethod getDeclaredMethod(String name, JavaType[] parameters) {
    return null;
  }

  public JavaField getDeclaredField(String name) {
    return null;
  }

  public JavaType getComponentType() {
    return null;
  }

  public JavaClass getTypeErasure() {
    return null;
  }

  public CompiledTmpVariable getThisValue() {
    return null;
  }

  public boolean isExported() {
    return false;
  }

  public UnresolvedType getUnresolvedSuperclass() {
    return null;
  }

  public Collection<JavaType> getInterfaces() {
    return null;
  }

  public Collection<JavaField> getDeclaredFields() {
    return null;
  }

  public Collection<JavaMethod> getDeclaredMethods() {
    return null;
  }

  public Collection<JavaMethod> getDeclaredMethods(String name) {
    return null;
  }

  public JavaClass getClass(String name) {
    return null;
  }

  public Collection<JavaTypeVariable> getTypeParameters() {
    return null;
  }

  public Collection<JavaClass> getClasses() {
    return null;
  }

  public Collection<JavaField> getFields() {
    return null;
  }

  public JavaType getResolvedType() {
    return null;
  }

  public UnresolvedType getUnresolvedType() {
    return null;
  }

  public int getElementKind() {
    return 0;
  }

  public JavaFile getFile() {
    return null;
  }

  public JavaElement getOwner() {
    return null;
  }

  public String printCompiledInfo() {
    return null;
  }

  public int getModifiers() {
    return 0;
  }

  public SourceElement getSourceElement() {
    return null;
  }

  public boolean isDeprecated() {
    return false;
  }

  public boolean isHidden() {
    return false;
  }

  public boolean isFinal() {
    return false;
  }

  public boolean isSynthetic() {
    return false;
  }

  public boolean isSourceElement() {
    return false;
  }

  public String getName() {
    return null;
  }
}
