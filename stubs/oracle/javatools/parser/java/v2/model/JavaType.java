/*
 * Stand-in for the host library's JavaType, written from the callers in this project
 * (src/main/java/oracle/jdevimpl/javacjot); it is not the host library.
 */
package oracle.javatools.parser.java.v2.model;

import java.util.Collection;
import oracle.javatools.parser.java.v2.model.expression.CompiledTmpVariable;

public interface JavaType extends JavaHasType, JavaHasName {
  String getRawName();
  boolean isArray();
  JavaType getBaseComponentType();
  Collection<JavaClass> getDeclaredClasses();
  String getUnqualifiedName();
  String getQualifiedName();
  String getVMName();
  String getDescriptor();
  String getTypeSignature();
  String getSignature();
  boolean isInterface();
  Collection<JavaMethod> getDeclaredConstructors();
  boolean isAssignableFrom(JavaType subject);
  Collection<JavaMethod> getMethods(String name);
  boolean isEnum();
  String getPackageName();
  JavaField getField(String name);
  JavaMethod getDeclaredConstructor(JavaType[] parameters);
  JavaMethod getMethod(String name, JavaType[] parameters);
  boolean isPrimitive();
  boolean isSubtypeOf(JavaType supertype);
  boolean isAnnotation();
  boolean isAnonymousClass();
  boolean isLocalClass();
  JavaClass getOwningClass();
  boolean isStatic();
  Collection<JavaType> getActualTypeArguments();
  JavaType getSuperclass();
  JavaMethod getDeclaredMethod(String name, JavaType[] parameters);
  JavaField getDeclaredField(String name);
  JavaType getComponentType();
  JavaClass getTypeErasure();
  CompiledTmpVariable getThisValue();
  boolean isExported();
  UnresolvedType getUnresolvedSuperclass();
  Collection<JavaType> getInterfaces();
  Collection<JavaField> getDeclaredFields();
  Collection<JavaMethod> getDeclaredMethods();
  Collection<JavaMethod> getDeclaredMethods(String name);
  JavaClass getClass(String name);
  Collection<JavaTypeVariable> getTypeParameters();
  Collection<JavaClass> getClasses();
  Collection<JavaField> getFields();

  JavaType[] EMPTY_ARRAY = new JavaType[0];
}
