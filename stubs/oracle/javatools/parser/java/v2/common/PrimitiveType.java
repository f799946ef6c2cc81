/*
 * Stand-in for the host library's PrimitiveType, written from the callers in this project
 * (src/main/java/oracle/jdevimpl/javacjot); it is not the host library.
 */
package oracle.javatools.parser.java.v2.common;

import java.util.Collection;
import java.util.Collections;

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

/**
 * The primitive types as JavaTypes, one instance each: indices ({@link #primCode}) 0 boolean,
 * 1 byte, 2 char, 3 short, 4 int, 5 long, 6 float, 7 double, 8 the type of {@code null} and 9
 * void. Subtyping among them is primitive widening.
 */
public class PrimitiveType implements JavaType {
  private static final String[] NAMES = {
    "boolean", "byte", "char", "short", "int", "long", "float", "double", "null", "void"
  };
  private static final String[] DESCRIPTORS = { "Z", "B", "C", "S", "I", "J", "F", "D", null, "V" };
  private static final String[] WRAPPERS = {
    "java.lang.Boolean", "java.lang.Byte", "java.lang.Character", "java.lang.Short",
    "java.lang.Integer", "java.lang.Long", "java.lang.Float", "java.lang.Double"
  };

  public static final PrimitiveType[] PRIMITIVE_objects = new PrimitiveType[NAMES.length];

  static {
    for (int i = 0; i < NAMES.length; i++) {
      PRIMITIVE_objects[i] = new PrimitiveType(i);
    }
  }

  public final int primCode;

  private PrimitiveType(int primCode) {
    this.primCode = primCode;
  }

  public static PrimitiveType getPrimitiveType(int primCode) {
    return PRIMITIVE_objects[primCode];
  }

  public static JavaType getNullType() {
    return PRIMITIVE_objects[8];
  }

  /**
   * The instance named {@code rawName} ("void" and "null" included), or null for any other name.
   */
  public static PrimitiveType lookupPrimitive(String rawName) {
    for (int i = 0; i < NAMES.length; i++) {
      if (NAMES[i].equals(rawName)) {
        return PRIMITIVE_objects[i];
      }
    }
    return null;
  }

  /**
   * The primitive a wrapper class unboxes to; null for any other type, and before JDK 5.
   */
  public static PrimitiveType applyUnboxingConversion(JavaType type, JdkVersion jdk) {
    if (type == null || type.isPrimitive() || (jdk != null && !jdk.isJdk5OrAbove())) {
      return null;
    }
    String rawName = type.getRawName();
    for (int i = 0; i < WRAPPERS.length; i++) {
      if (WRAPPERS[i].equals(rawName)) {
        return PRIMITIVE_objects[i];
      }
    }
    return null;
  }

  /**
   * The wrapper class of {@code type} from {@code provider}; null for void and the null type, and
   * before JDK 5.
   */
  public static JavaType applyBoxingConversion(PrimitiveType type, JavaProvider provider,
      JdkVersion jdk) {
    if (type == null || type.primCode >= WRAPPERS.length || provider == null
        || (jdk != null && !jdk.isJdk5OrAbove())) {
      return null;
    }
    return provider.getClass(WRAPPERS[type.primCode]);
  }

  public boolean isNumeric() {
    return primCode >= 1 && primCode <= 7;
  }

  public boolean isIntegral() {
    return primCode >= 1 && primCode <= 5;
  }

  /**
   * Primitive widening (JLS 5.1.2), reflexive; the null type is also a subtype of every reference
   * type.
   */
  public boolean isSubtypeOf(JavaType supertype) {
    if (supertype == null) {
      return false;
    }
    if (!supertype.isPrimitive()) {
      return primCode == 8;
    }
    PrimitiveType other = supertype instanceof PrimitiveType ? (PrimitiveType) supertype
        : lookupPrimitive(supertype.getRawName());
    if (other == null) {
      return false;
    }
    if (other.primCode == primCode) {
      return true;
    }
    if (!isNumeric() || !other.isNumeric()) {
      return false;
    }
    // byte < short, and byte, short, char < int < long < float < double.
    return (primCode == 1 && other.primCode == 3)
        || (other.primCode >= 4 && primCode < other.primCode);
  }

  /** A primitive type this one is a supertype of. */
  public boolean isAssignableFrom(JavaType subject) {
    PrimitiveType primitive = subject != null && subject.isPrimitive()
        ? lookupPrimitive(subject.getRawName()) : null;
    return primitive != null && primitive.isSubtypeOf(this);
  }

  public String getName() {
    return NAMES[primCode];
  }

  public String getRawName() {
    return NAMES[primCode];
  }

  public String getUnqualifiedName() {
    return NAMES[primCode];
  }

  public String getQualifiedName() {
    return NAMES[primCode];
  }

  public String getDescriptor() {
    return DESCRIPTORS[primCode];
  }

  public String getTypeSignature() {
    return DESCRIPTORS[primCode];
  }

  public String getSignature() {
    return DESCRIPTORS[primCode];
  }

  public boolean isPrimitive() {
    return true;
  }

  public CompiledTmpVariable getThisValue() {
    return Value.createValue(this);
  }

  public JavaType getResolvedType() {
    return this;
  }

  public UnresolvedType getUnresolvedType() {
    return QuickUnresolvedType.createUnresolvedType(this);
  }

  /** Element kind 3, a type. */
  public int getElementKind() {
    return 3;
  }

  @Override
  public String toString() {
    return NAMES[primCode];
  }

  public boolean isArray() {
    return false;
  }

  public JavaType getBaseComponentType() {
    return null;
  }

  public Collection<JavaClass> getDeclaredClasses() {
    return Collections.emptyList();
  }

  public String getVMName() {
    return "";
  }

  public boolean isInterface() {
    return false;
  }

  public Collection<JavaMethod> getDeclaredConstructors() {
    return Collections.emptyList();
  }

  public Collection<JavaMethod> getMethods(String name) {
    return Collections.emptyList();
  }

  public boolean isEnum() {
    return false;
  }

  public String getPackageName() {
    return "";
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
    return Collections.emptyList();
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

  public boolean isExported() {
    return false;
  }

  public UnresolvedType getUnresolvedSuperclass() {
    return null;
  }

  public Collection<JavaType> getInterfaces() {
    return Collections.emptyList();
  }

  public Collection<JavaField> getDeclaredFields() {
    return Collections.emptyList();
  }

  public Collection<JavaMethod> getDeclaredMethods() {
    return Collections.emptyList();
  }

  public Collection<JavaMethod> getDeclaredMethods(String name) {
    return Collections.emptyList();
  }

  public JavaClass getClass(String name) {
    return null;
  }

  public Collection<JavaTypeVariable> getTypeParameters() {
    return Collections.emptyList();
  }

  public Collection<JavaClass> getClasses() {
    return Collections.emptyList();
  }

  public Collection<JavaField> getFields() {
    return Collections.emptyList();
  }

  public JavaFile getFile() {
    return null;
  }

  public JavaElement getOwner() {
    return null;
  }

  public String printCompiledInfo() {
    return NAMES[primCode];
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
}
