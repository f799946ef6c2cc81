/*
 * Most tests parse DEMO and compare source objects from getSourceClass with javac-backed objects
 * from the provider's getClass, often through the casts JavacClass and JavacJavaClass to reach
 * queries beyond the shared interfaces. The helpers reduce results to names or owner names in
 * iteration order, so each whole answer, including its order, is compared as one list. Other tests
 * parse small texts and climb from getElementAt to an enclosing element of a given kind before
 * casting it to an expression class.
 */
package oracle.jdevimpl.javacjot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import oracle.javatools.parser.java.v2.CallerContext;
import oracle.javatools.parser.java.v2.JavaProvider;
import oracle.javatools.parser.java.v2.model.JavaAnnotation;
import oracle.javatools.parser.java.v2.model.JavaClass;
import oracle.javatools.parser.java.v2.model.JavaField;
import oracle.javatools.parser.java.v2.model.JavaHasName;
import oracle.javatools.parser.java.v2.model.JavaMember;
import oracle.javatools.parser.java.v2.model.JavaMethod;
import oracle.javatools.parser.java.v2.model.JavaType;
import oracle.javatools.parser.java.v2.model.JavaTypeVariable;
import oracle.javatools.parser.java.v2.model.SourceClass;
import oracle.javatools.parser.java.v2.model.SourceElement;
import oracle.javatools.parser.java.v2.model.SourceMethod;

/**
 * The resolved model of source classes and of javac's own classes: members, hierarchy, identity,
 * names and annotations.
 */
class ResolvedModelTest {
  /**
   * Base extends AbstractList<String>; Demo extends Base and implements Runnable. Demo redeclares
   * size as a String field, Node as an inner class and size() as a method, and its run() holds an
   * anonymous class nested in another plus a local class, with a second local class in an instance
   * initializer. Several tests locate code here with indexOf, so edits shift the expected offsets.
   */
  static final String DEMO =
      "package p;\n"
      + "\n"
      + "import java.lang.annotation.*;\n"
      + "import java.util.*;\n"
      + "\n"
      + "@Inherited @interface Tag {}\n"
      + "@interface Plain {}\n"
      + "\n"
      + "@Tag @Plain class Base extends AbstractList<String> {\n"
      + "  public int size;\n"
      + "  private int secret;\n"
      + "  public static class Node {}\n"
      + "  private void hidden() {}\n"
      + "  public String get(int i) { return null; }\n"
      + "  public int size() { return 0; }\n"
      + "}\n"
      + "\n"
      + "@Deprecated public class Demo extends Base implements Runnable {\n"
      + "  public String size;\n"
      + "  Map<String, int[]> index;\n"
      + "  public class Node {}\n"
      + "  Demo() {}\n"
      + "  Demo(int n) {}\n"
      + "  public int size() { return 1; }\n"
      + "  public void run() {\n"
      + "    Runnable r = new Runnable() { public void run() { new Object() {}; } };\n"
      + "    class Local {}\n"
      + "  }\n"
      + "  <T extends Comparable<T>> T max(List<? extends T> items, T[] more) { return null; }\n"
      + "  { class InInit {} }\n"
      + "}\n";

  /**
   * Keeps the iteration order of the query result, so order is part of every comparison built on
   * it.
   */
  private static List<String> names(Collection<? extends JavaHasName> elements) {
    List<String> names = new ArrayList<>();
    for (JavaHasName element : elements) {
      names.add(element.getName());
    }
    return names;
  }

  /**
   * Takes the raw name of each member's owning class, without type arguments, in iteration order.
   */
  private static List<String> owners(Collection<? extends JavaMember> members) {
    List<String> owners = new ArrayList<>();
    for (JavaMember member : members) {
      owners.add(member.getOwningClass().getRawName());
    }
    return owners;
  }

  /**
   * Demo declares a single max, so the iterator's first element is that method.
   */
  private static SourceMethod max(SourceClass demo) {
    return demo.getSourceMethods("max").iterator().next();
  }

  @Test
  void listsDeclaredAndInheritedMethods() throws Exception {
    JavacFile file = Sources.parse("p/Demo.java", DEMO);
    JavacClass demo = (JavacClass) file.getSourceClass("Demo");
    JavaType intType = file.getProvider().getClass("int");

    List<String> names = names(demo.getMethods());
    // From Base, AbstractCollection, Object and Iterable; constructors and private methods of
    // supertypes are not members.
    assertTrue(names.containsAll(List.of("get", "isEmpty", "getClass", "forEach")), names.toString());
    assertFalse(names.contains("<init>") || names.contains("hidden"), names.toString());
    // Demo.size() and Demo.run() hide Base.size() and Runnable.run() among the members; the type
    // argument String reaches the supertypes, so add(E) of AbstractCollection and List is hidden by
    // add(String) of AbstractList<String>.
    assertEquals(1, Collections.frequency(names, "size"));
    // size and run each appear once, as Demo's own declarations. add keeps two entries after the
    // versions taking E are hidden.
    assertEquals(1, Collections.frequency(names, "run"));
    assertEquals(2, Collections.frequency(names, "add"));
    // By name the overridden methods follow the members, the superclass chain before the interfaces.
    assertEquals(List.of("p.Demo", "p.Base", "java.util.AbstractCollection", "java.util.Collection",
        "java.util.List"), owners(demo.getMethods("size")));
    // getMethods(name) keeps the overridden methods too: Demo's size first, then the superclass
    // chain Base and AbstractCollection, then the interfaces Collection and List.
    assertEquals(List.of("p.Demo", "java.lang.Runnable"), owners(demo.getMethods("run")));
    // Only the first two owners are compared, leaving the order of the remaining add methods open.
    assertEquals(List.of("java.util.AbstractList", "java.util.AbstractList"),
        owners(demo.getMethods("add")).subList(0, 2));

    // getMethod matches exact parameter types, so get(int) is found in Base while a get with no
    // parameters does not exist.
    assertEquals("p.Base", demo.getMethod("get", new JavaType[] {intType}).getOwningClass().getRawName());
    assertNull(demo.getMethod("get", new JavaType[0]));
  }

  @Test
  void findsTheMethodsAMethodOverrides() throws Exception {
    JavacFile file = Sources.parse("p/Dog.java",
        "package p;\n"
        + "class Animal { String sound() { return \"\"; } }\n"
        + "class Dog extends Animal {\n"
        + "  String sound() { return \"woof\"; }\n"
        + "  public String toString() { return \"\"; }\n"
        + "}\n");
    // Dog taken from the provider is javac-backed. Its getOverriddenMethods lists the one method
    // directly overridden: Animal.sound for sound, and Object.toString for toString.
    JavaClass dog = file.getProvider().getClass("p.Dog");
    JavaType[] none = new JavaType[0];
    assertEquals(List.of("p.Animal"),
        owners(((JavacJavaMethod) dog.getMethod("sound", none)).getOverriddenMethods()));
    assertEquals(List.of("java.lang.Object"),
        owners(((JavacJavaMethod) dog.getMethod("toString", none)).getOverriddenMethods()));
    // The source method gives the same answer as its javac-backed counterpart.
    JavacMethod sound = (JavacMethod) file.getSourceClass("Dog").getSourceMethods("sound").iterator().next();
    assertEquals(List.of("p.Animal"), owners(sound.getOverriddenMethods()));
  }

  @Test
  void listsFieldsAndMemberClassesNearestFirst() throws Exception {
    JavacFile file = Sources.parse("p/Demo.java", DEMO);
    JavacClass demo = (JavacClass) file.getSourceClass("Demo");

    // Demo.size hides Base.size; Base.secret is private; modCount comes from AbstractList.
    assertEquals(List.of("size", "index", "modCount"), names(demo.getFields()));
    // Fields are listed nearest class first: Demo's size and index, then modCount from
    // AbstractList. Looking up size resolves to Demo's String field, and Base's private secret is
    // not found by name.
    assertEquals("java.lang.String", demo.getField("size").getResolvedType().getQualifiedName());
    assertNull(demo.getField("secret"));

    // Demo.Node hides Base.Node, in the source and in the javac-backed model.
    List<String> classes = new ArrayList<>();
    // Only Demo.Node is listed; Base.Node is left out even though it is public and static.
    for (JavaClass member : demo.getClasses()) {
      classes.add(member.getRawName());
    }
    assertEquals(List.of("p.Demo.Node"), classes);
    assertEquals("p.Demo.Node", demo.getClass("Node").getRawName());
    // The javac-backed class returns the same member class for the look-up.
    assertEquals("p.Demo.Node", file.getProvider().getClass("p.Demo").getClass("Node").getRawName());
  }

  @Test
  void findsDeclaredMembersAndConstructors() throws Exception {
    JavacFile file = Sources.parse("p/Demo.java", DEMO);
    JavaProvider provider = file.getProvider();
    JavacClass demo = (JavacClass) file.getSourceClass("Demo");
    JavaType[] intArg = {provider.getClass("int")};

    // Constructors are matched by exact parameter types and returned as the same objects that
    // getSourceConstructors holds: index 0 is Demo(), index 1 is Demo(int n), in source order. No
    // String constructor exists, giving null.
    assertSame(demo.getSourceConstructors().get(1), demo.getDeclaredConstructor(intArg));
    assertSame(demo.getSourceConstructors().get(1), demo.getSourceConstructor(intArg));
    assertSame(demo.getSourceConstructors().get(0), demo.getDeclaredConstructor(new JavaType[0]));
    assertNull(demo.getDeclaredConstructor(new JavaType[] {provider.getClass("java.lang.String")}));

    assertSame(demo.getSourceMethods("run").iterator().next(), demo.getSourceMethod("run", new JavaType[0]));
    // The declared look-ups stay inside Demo, so Base's get(int) gives null here and only one size
    // method is declared.
    assertNull(demo.getDeclaredMethod("get", intArg));
    assertEquals(1, demo.getDeclaredMethods("size").size());
    // getDeclaredField also stays in Demo, so size is the String field, not Base's int.
    assertEquals("java.lang.String", demo.getDeclaredField("size").getResolvedType().getQualifiedName());
    // The member class found by name is the first entry of getSourceClasses, Demo's only member
    // class.
    assertSame(demo.getSourceClasses().get(0), demo.getSourceClass("Node"));

    // In the javac-backed model the look-up returns the very object the class declares.
    JavaClass binary = provider.getClass("p.Demo");
    // The source method's parameter types serve as the look-up key for the javac-backed class. The
    // method found must be the very object listed by getDeclaredMethods, compared by reference.
    JavaMethod max = binary.getDeclaredMethod("max", max(demo).getParameterTypes());
    assertTrue(binary.getDeclaredMethods().stream().anyMatch(m -> m == max));
    assertNotNull(binary.getDeclaredConstructor(intArg));
    // A class read from a class file has its static initializer as its class initializer.
    assertEquals("<clinit>", ((JavacJavaClass) provider.getClass("java.lang.Integer")).getClinitMethod().getName());

    // A javac-backed constructor of a class reached from source finds its source constructor.
    SourceClass k = Sources.parse("p/K.java", "package p; class K { K(int n) {} K next; }").getSourceClass("K");
    // The field's resolved type is the javac-backed K. Its K(int) constructor leads back through
    // getSourceElement to the constructor parsed from source.
    JavaClass next = (JavaClass) k.getDeclaredField("next").getResolvedType();
    assertSame(k.getSourceConstructors().get(0), next.getDeclaredConstructor(intArg).getSourceElement());
  }

  @Test
  void answersHierarchyQueries() throws Exception {
    JavacFile file = Sources.parse("p/Demo.java", DEMO);
    JavaProvider provider = file.getProvider();
    SourceClass demo = file.getSourceClass("Demo");
    JavaClass list = provider.getClass("java.util.List<java.lang.String>");

    // Base's superclass keeps its type argument, so it prints as AbstractList<String>.
    JavaType base = demo.getSuperclass();
    assertEquals("p.Base", base.getQualifiedName());
    assertEquals("java.util.AbstractList<java.lang.String>", base.getSuperclass().getQualifiedName());
    assertEquals(List.of("Runnable"), names(demo.getInterfaces()));
    // Demo reaches List<String> through Base and AbstractList<String>, so it is a subtype and
    // assignable to List<String> but not the reverse. List<Integer> is not assignable from it,
    // because the type arguments differ.
    assertTrue(demo.isSubtypeOf(list));
    assertTrue(list.isAssignableFrom(demo));
    assertFalse(demo.isAssignableFrom(list));
    assertFalse(provider.getClass("java.util.List<java.lang.Integer>").isAssignableFrom(demo));
  }

  @Test
  void givesTheSupertypesOfAParameterizedTypeWithItsArguments() throws Exception {
    JavacFile file = Sources.parse("storage/Use.java",
        "package storage;\n"
        + "import java.util.*;\n"
        + "class Truck {}\n"
        + "class Registry<A, B> {}\n"
        + "interface Shelf<S> extends Iterable<S> {}\n"
        + "abstract class Depot<K, V> extends Registry<K, List<V>> implements Iterable<V> {}\n"
        + "class Use { Depot<String, Truck> depot; Depot raw; Shelf<Truck> shelf; }\n");
    SourceClass use = file.getSourceClass("Use");
    // Depot<String, Truck> puts K=String and V=Truck into its declared supertypes: Registry<K,
    // List<V>> becomes Registry<String, List<Truck>>, and Iterable<V> becomes Iterable<Truck>.
    JavaType depot = use.getDeclaredField("depot").getResolvedType();
    assertEquals("storage.Registry<java.lang.String, java.util.List<storage.Truck>>",
        depot.getSuperclass().getQualifiedName());
    assertEquals("java.lang.Iterable<storage.Truck>", depot.getInterfaces().iterator().next().getQualifiedName());
    // Shelf is an interface, so its substituted supertype Iterable<Truck> appears among its
    // interfaces.
    assertEquals("java.lang.Iterable<storage.Truck>",
        use.getDeclaredField("shelf").getResolvedType().getInterfaces().iterator().next().getQualifiedName());
    // A raw type's supertypes are erased (JLS 4.8).
    JavaType raw = use.getDeclaredField("raw").getResolvedType();
    // Raw Depot yields Registry and Iterable with no type arguments.
    assertEquals("storage.Registry", raw.getSuperclass().getQualifiedName());
    assertEquals("java.lang.Iterable", raw.getInterfaces().iterator().next().getQualifiedName());
    // The same substitution holds for a platform class: ArrayList<String> has AbstractList<String>
    // as its superclass.
    assertEquals("java.util.AbstractList<java.lang.String>",
        file.getProvider().getClass("java.util.ArrayList<java.lang.String>").getSuperclass().getQualifiedName());
  }

  @Test
  void comparesATypeVariableAsItself() throws Exception {
    JavacFile file = Sources.parse("p/Use.java",
        "package p;\n"
        + "class Vehicle {}\n"
        + "class Use<V extends Vehicle & Comparable<V>, K> { V v; K k; Comparable<V> byV; }\n");
    JavaProvider provider = file.getProvider();
    SourceClass use = file.getSourceClass("Use");
    // v's type is the variable V, with bounds Vehicle and Comparable<V>. V is assignable to either
    // bound and to itself, and K, which has no bound, is assignable to Object, but a plain Vehicle
    // is not assignable to V.
    JavaType v = use.getDeclaredField("v").getResolvedType();
    JavaType vehicle = provider.getClass("p.Vehicle");
    assertTrue(vehicle.isAssignableFrom(v));
    assertTrue(provider.getClass("java.lang.Object").isAssignableFrom(use.getDeclaredField("k").getResolvedType()));
    assertTrue(use.getDeclaredField("byV").getResolvedType().isAssignableFrom(v));
    assertTrue(v.isSubtypeOf(v));
    assertTrue(v.isAssignableFrom(v));
    assertFalse(v.isAssignableFrom(vehicle));
    // The source type parameter too, as subject and as supertype.
    JavaType sourceV = use.getTypeParameter("V");
    // The type parameter taken from the source class behaves the same way, and v, resolved through
    // the field, counts as a subtype of it.
    assertTrue(vehicle.isAssignableFrom(sourceV));
    assertTrue(v.isSubtypeOf(sourceV));
  }

  @Test
  void resolvesTypeParametersWildcardsAndArrays() throws Exception {
    JavacFile file = Sources.parse("p/Demo.java", DEMO);
    SourceClass demo = file.getSourceClass("Demo");
    SourceMethod max = max(demo);

    // T extends Comparable<T>: its single bound keeps the argument, and its erasure drops it.
    JavaTypeVariable t = max.getTypeParameter("T");
    assertEquals(List.of("java.lang.Comparable<T>"), List.of(t.getBounds().iterator().next().getQualifiedName()));
    assertEquals("java.lang.Comparable", t.getTypeErasure().getQualifiedName());

    JavaType[] parameters = max.getParameterTypes();
    // The first argument of List<? extends T> is the wildcard, element kind 11.
    JavaType wildcard = parameters[0].getActualTypeArguments().iterator().next();
    assertEquals(11, wildcard.getElementKind());
    // A wildcard has no element, so no owning class.
    assertNull(wildcard.getOwningClass());
    // '+' marks the upper-bounded wildcard and "TT;" is the type variable T.
    assertEquals("Ljava/util/List<+TT;>;", parameters[0].getTypeSignature());
    // T[] is an array whose component has element kind 10. Its descriptor erases T to its bound,
    // giving [Ljava/lang/Comparable;.
    assertTrue(parameters[1].isArray());
    assertEquals(10, parameters[1].getComponentType().getElementKind());
    assertEquals("[Ljava/lang/Comparable;", parameters[1].getDescriptor());
    // The type variable of a source method's return type is owned by that method's class.
    assertEquals("p.Demo", ((JavaTypeVariable) max.getReturnType()).getOwningClass().getRawName());

    // A wildcard's superclass, resolved or not, is its class bound.
    JavacFile other = Sources.parse("p/W.java", "package p; class W { java.util.List<? extends Number> a; }");
    // For ? extends Number, both the resolved and the unresolved superclass print as
    // java.lang.Number.
    JavaType number = other.getSourceClass("W").getDeclaredField("a").getResolvedType()
        .getActualTypeArguments().iterator().next();
    assertEquals("java.lang.Number", number.getSuperclass().getQualifiedName());
    assertEquals("java.lang.Number", number.getUnresolvedSuperclass().toString());

    // Of an intersection bound the superclass is the class; reached through a use, the bounds are its members.
    JavacFile zoo = Sources.parse("p/Z.java", "package p; class Z<T extends Number & Runnable> { void add(T t) {} }");
    // With bounds Number & Runnable, the superclass is the class bound Number, not the interface
    // bound.
    assertEquals("java.lang.Number",
        zoo.getProvider().getClass("p.Z").getTypeParameter("T").getSuperclass().getQualifiedName());
    JavaType used = zoo.getSourceClass("Z").getSourceMethods("add").iterator().next().getParameterTypes()[0];
    // Reached through the parameter type of add(T), the type variable lists both bounds in
    // declaration order.
    assertEquals(List.of("Number", "Runnable"), names(((JavaTypeVariable) used).getBounds()));
    // An array of a type variable has the type variable as its component type.
    JavaType ts = zoo.getProvider().getArrayType(zoo.getProvider().getClass("p.Z").getTypeParameter("T"), 1);
    // An array of T prints as T[], and its component has the same element kind 10 seen for the
    // component of max's T[].
    assertEquals("T[]", ts.getQualifiedName());
    assertEquals(10, ts.getComponentType().getElementKind());

    // The javac-backed type variable erases through its bound too.
    JavaMethod binaryMax = file.getProvider().getClass("p.Demo").getMethod("max", parameters);
    // The javac-backed max, looked up with the source parameter types, erases T to Comparable,
    // which is also its descriptor.
    assertEquals("java.lang.Comparable", binaryMax.getTypeParameter("T").getTypeErasure().getQualifiedName());
    assertEquals("Ljava/lang/Comparable;", binaryMax.getTypeParameter("T").getDescriptor());
  }

  @Test
  void sourceAndJavacModelsShareIdentity() throws Exception {
    JavacFile file = Sources.parse("p/Demo.java", DEMO);
    JavaProvider provider = file.getProvider();
    SourceClass demo = file.getSourceClass("Demo");
    JavaClass binary = provider.getClass("p.Demo");

    // Equality holds across the two models in both directions with equal hash codes, so a HashSet
    // keeps one entry for the pair; Demo still differs from its superclass Base.
    assertEquals(demo, binary);
    assertEquals(binary, demo);
    assertEquals(demo.hashCode(), binary.hashCode());
    assertEquals(1, new HashSet<JavaType>(List.of(demo, binary)).size());
    assertNotEquals(demo, demo.getSuperclass());

    SourceMethod max = max(demo);
    JavaMethod binaryMax = binary.getDeclaredMethod("max", max.getParameterTypes());
    // Methods, their type parameters and fields match across the two models in the same way.
    assertEquals(max, binaryMax);
    assertEquals(max.hashCode(), binaryMax.hashCode());
    assertEquals(binaryMax.getTypeParameter("T"), max.getTypeParameter("T"));
    assertEquals(binary.getDeclaredField("size"), demo.getDeclaredField("size"));
    // Overloads and same-named members of other classes differ.
    List<SourceMethod> constructors = demo.getSourceConstructors();
    // Demo's two constructors are unequal, and size in Demo differs from size in Base because
    // their owners differ.
    assertNotEquals(constructors.get(0), constructors.get(1));
    assertNotEquals(binary.getDeclaredField("size"), provider.getClass("p.Base").getDeclaredField("size"));

    // Types compare by erasure, packages by name.
    assertEquals(provider.getClass("java.util.List<java.lang.String>"), provider.getClass("java.util.List"));
    // The file's package and the provider's look-up of p are equal and hash alike.
    assertEquals(file.getPackage(), provider.getPackage("p"));
    assertEquals(file.getPackage().hashCode(), provider.getPackage("p").hashCode());
  }

  @Test
  void namesAClassAGenericMethodAndAField() throws Exception {
    JavacFile file = Sources.parse("p/Demo.java", DEMO);
    SourceClass demo = file.getSourceClass("Demo");
    JavaClass binary = file.getProvider().getClass("p.Demo");

    // The class identifier uses the VM form with '/'. Descriptor and signature agree for a
    // non-generic class, and a member class appends "$Node".
    assertEquals("p/Demo", demo.getUniqueIdentifier());
    assertEquals("Lp/Demo;", demo.getDescriptor());
    assertEquals("Lp/Demo;", demo.getSignature());
    assertEquals("p/Demo$Node", demo.getSourceClass("Node").getUniqueIdentifier());

    JavacMethod max = (JavacMethod) max(demo);
    JavacJavaMethod binaryMax = (JavacJavaMethod) binary.getDeclaredMethod("max", max.getParameterTypes());
    // Both models build the method identifier from the owner, a '.', the name and the erased
    // parameter descriptor, with no return type; T[] erases to [Ljava/lang/Comparable;.
    for (JavaMethod method : List.<JavaMethod>of(max, binaryMax)) {
      assertEquals("p/Demo.max(Ljava/util/List;[Ljava/lang/Comparable;)", method.getUniqueIdentifier());
    }
    // The descriptor adds the erased return type. The full signature first declares <T::...>,
    // where the double colon means an empty class bound followed by an interface bound;
    // getTypeSignature leaves that declaration out.
    assertEquals("(Ljava/util/List;[Ljava/lang/Comparable;)Ljava/lang/Comparable;", max.getDescriptor());
    assertEquals(max.getDescriptor(), binaryMax.getDescriptor());
    assertEquals("<T::Ljava/lang/Comparable<TT;>;>(Ljava/util/List<+TT;>;[TT;)TT;", max.getSignature());
    assertEquals(max.getSignature(), binaryMax.getSignature());
    assertEquals("(Ljava/util/List<+TT;>;[TT;)TT;", max.getTypeSignature());
    // A type parameter's identifier is its method's identifier followed by ":T".
    assertEquals("p/Demo.max(Ljava/util/List;[Ljava/lang/Comparable;):T", max.getTypeParameter("T").getUniqueIdentifier());

    for (JavaField index : List.of(demo.getDeclaredField("index"), binary.getDeclaredField("index"))) {
      assertEquals("p/Demo.index", index.getUniqueIdentifier());
      assertEquals("Ljava/util/Map;", index.getDescriptor());
      assertEquals("Ljava/util/Map<Ljava/lang/String;[I>;", index.getSignature());
    }
  }

  @Test
  void collectsDeclaredAndInheritedAnnotations() throws Exception {
    JavacFile file = Sources.parse("p/Demo.java", DEMO);
    JavaProvider provider = file.getProvider();
    JavacClass demo = (JavacClass) file.getSourceClass("Demo");

    // The same set must come from the source class and from the javac-backed class.
    for (Collection<JavaAnnotation> annotations
        : List.of(demo.getAnnotations(), ((JavacJavaClass) provider.getClass("p.Demo")).getAnnotations())) {
      List<String> types = new ArrayList<>();
      for (JavaAnnotation annotation : annotations) {
        types.add(annotation.getAnnotationType().getQualifiedName());
      }
      // @Tag is @Inherited from Base, @Plain is not.
      assertEquals(Set.of("java.lang.Deprecated", "p.Tag"), new HashSet<>(types));
    }
    // getAnnotation looks up by annotation type: Plain sits on Base but is not inherited, and a
    // null type gives null.
    assertNotNull(demo.getAnnotation(provider.getClass("p.Tag")));
    assertNull(demo.getAnnotation(provider.getClass("p.Plain")));
    assertNull(demo.getAnnotation(null));
    // The resolved class finds the annotation it inherits, as its getAnnotations lists it.
    assertNotNull(((JavacJavaClass) provider.getClass("p.Demo")).getAnnotation(provider.getClass("p.Tag")));
    // Base carries both of its own annotations, Tag and Plain.
    assertEquals(2, ((JavacClass) file.getSourceClass("Base")).getAnnotations().size());
  }

  @Test
  void listsAnonymousAndLocalClasses() throws Exception {
    JavacFile file = Sources.parse("p/Demo.java", DEMO);
    JavacClass demo = (JavacClass) file.getSourceClass("Demo");
    SourceMethod run = demo.getSourceMethods("run").iterator().next();

    // The anonymous class inside the anonymous class belongs to that class, not to Demo.
    List<SourceClass> anonymous = demo.getSourceAnonymousClasses();
    // Only the Runnable created in run counts for Demo. It starts at the opening brace of its
    // body, right after "new Runnable() ".
    assertEquals(1, anonymous.size());
    assertEquals(DEMO.indexOf("{ public void run() { new"), anonymous.get(0).getStartOffset());
    // The new Object() {} inside it belongs to the anonymous class, and the method run reports the
    // same list as Demo.
    assertEquals(1, ((JavacClass) anonymous.get(0)).getSourceAnonymousClasses().size());
    assertEquals(anonymous, ((JavacMethod) run).getSourceAnonymousClasses());

    // Local classes from the method body and from the instance initializer are listed in source
    // order; Base has no anonymous classes, so its list is empty.
    assertEquals(List.of("Local", "InInit"), names(demo.getSourceLocalClasses()));
    assertTrue(((JavacClass) file.getSourceClass("Base")).getSourceAnonymousClasses().isEmpty());
  }

  @Test
  void inheritanceFollowsAccessAndInterfaceRules() throws Exception {
    // Sources.parse takes path and text pairs; Far is parsed along with Near so that Near can
    // extend q.Far, and the returned file holds Near.
    JavacFile file = Sources.parse("p/Near.java",
        "package p;\n"
        + "abstract class Near extends q.Far implements java.util.Collection<String>, java.util.List<String>,\n"
        + "    java.util.Comparator<String> {\n"
        + "}\n",
        "q/Far.java",
        "package q;\n"
        + "public class Far {\n"
        + "  void local() {}\n"
        + "  protected void shared() {}\n"
        + "}\n");
    JavacClass near = (JavacClass) file.getSourceClass("Near");

    // Package-private members of another package and static interface methods are not inherited.
    assertTrue(near.getMethods("local").isEmpty());
    // local() is package-private in q, so Near in p does not inherit it, while protected shared()
    // is inherited. naturalOrder is a static method of Comparator, and so it is not inherited
    // either.
    assertEquals(List.of("q.Far"), owners(near.getMethods("shared")));
    assertTrue(near.getMethods("naturalOrder").isEmpty());
    // Between two interfaces the subinterface's method wins, whatever the order of the clause.
    assertEquals("java.util.List", owners(near.getMethods("spliterator")).get(0));
  }

  @Test
  void everyQueryReturnsAFreshCollection() throws Exception {
    JavacFile file = Sources.parse("p/Demo.java", DEMO);
    JavacClass demo = (JavacClass) file.getSourceClass("Demo");
    JavacJavaClass binary = (JavacJavaClass) file.getProvider().getClass("p.Demo");

    // Each query runs twice. Clearing every result of the first round must leave each second
    // result non-empty and a distinct object, so a caller may modify what it gets.
    List<Collection<?>> first = List.of(binary.getMethods(), binary.getMethods("size"), binary.getFields(),
        binary.getClasses(), demo.getMethods(), demo.getDeclaredMethods("size"),
        demo.getSourceAnonymousClasses(), demo.getSourceLocalClasses(), demo.getAnnotations());
    for (Collection<?> collection : first) {
      collection.clear();
    }
    List<Collection<?>> second = List.of(binary.getMethods(), binary.getMethods("size"), binary.getFields(),
        binary.getClasses(), demo.getMethods(), demo.getDeclaredMethods("size"),
        demo.getSourceAnonymousClasses(), demo.getSourceLocalClasses(), demo.getAnnotations());
    // The index in the message names the query that failed.
    for (int i = 0; i < second.size(); i++) {
      assertFalse(second.get(i).isEmpty(), "query " + i);
      assertNotSame(first.get(i), second.get(i));
    }
  }

  @Test
  void resolvesACallOfAnInheritedMethodToTheClassDeclaringIt() throws Exception {
    String text =
        "package p;\n"
        + "class Animal { void describe() {} }\n"
        + "class Dog extends Animal { void walk(Dog d) { d.describe(); } }\n";
    JavacFile file = Sources.parse("p/Dog.java", text);
    // The search starts after "d.", so the match is the call in walk rather than the declaration
    // in Animal.
    SourceElement call = file.getElementAt(text.indexOf("describe()", text.indexOf("d.")));
    // Climbs to the enclosing element of kind 57, which is then cast to JavacMethodCallExpression.
    while (call.getSymbolKind() != 57) {
      call = call.getParent();
    }
    JavaMethod describe = ((JavacMethodCallExpression) call).getResolvedMethod();
    // Although it is called on a Dog, the method resolves to Animal, and to the very source method
    // parsed from Animal.
    assertEquals("p.Animal", describe.getOwningClass().getRawName());
    assertSame(file.getSourceClass("Animal").getSourceMethods("describe").iterator().next(),
        describe.getSourceElement());
  }

  @Test
  void callsAndMethodReferencesWithoutTypeArgumentsHaveNone() throws Exception {
    String text = "class Calls { void m() { m(); Runnable r = this::m; } }\n";
    JavacFile file = Sources.parse("Calls.java", text);
    // "m();" matches only the call; the declaration reads "m()" followed by " {".
    SourceElement call = file.getElementAt(text.indexOf("m();"));
    while (call.getSymbolKind() != 57) {
      call = call.getParent();
    }
    // Neither the call nor this::m writes type arguments, so both lists are empty and the
    // reference is not generic.
    assertTrue(((JavacMethodCallExpression) call).getTypeArguments().isEmpty());
    SourceElement reference = file.getElementAt(text.indexOf("::"));
    while (reference.getSymbolKind() != 66) {
      reference = reference.getParent();
    }
    assertTrue(((JavacMethodReferenceExpression) reference).getTypeArguments().isEmpty());
    assertFalse(((JavacMethodReferenceExpression) reference).isGeneric());
  }

  @Test
  void resolvesAFieldOfALocalClassToItsDeclaration() throws Exception {
    String text =
        "package p;\n"
        + "class Shapes {\n"
        + "  void draw() {\n"
        + "    class Pen { int width; class Tip { int size; } }\n"
        + "    new Pen().width = 1; new Pen().new Tip().size = 2;\n"
        + "  }\n"
        + "  static void fill() {\n"
        + "    class Brush { int width; }\n"
        + "    new Brush().width = 3;\n"
        + "  }\n"
        + "}\n";
    JavacFile file = Sources.parse("p/Shapes.java", text);
    // A local class is no member of Shapes, nor qualified by the package; a member class of it is
    // found through it.
    String[][] uses = {{"width = 1", "width; class"}, {"size = 2", "size; }"}, {"width = 3", "width; }"}};
    // Each row holds the text at a use and the text at the field it should reach: "width; class"
    // is Pen's width, "size; }" is Tip's size and "width; }" is Brush's width. The dot
    // expression's resolved field must start exactly at that declaration.
    for (String[] use : uses) {
      SourceElement dot = file.getElementAt(text.indexOf(use[0]));
      // Climbs to kind 53, which is then cast to JavacDotExpression.
      while (dot.getSymbolKind() != 53) {
        dot = dot.getParent();
      }
      JavaField field = (JavaField) ((JavacDotExpression) dot).getResolvedObject();
      assertNotNull(field.getSourceElement(), use[0]);
      assertEquals(text.indexOf(use[1]), field.getSourceElement().getStartOffset(), use[0]);
    }
  }

  @Test
  void findsTheTargetMethodOfLambdasAndMethodReferences() throws Exception {
    String text =
        "package p;\n"
        + "import java.util.*;\n"
        + "import java.util.function.*;\n"
        + "class Refs {\n"
        + "  Function<String, Integer> field = String::length;\n"
        + "  void one(Function<String, Integer> f) {}\n"
        + "  void many(Supplier<String>... s) {}\n"
        + "  Function<String, Integer> use() {\n"
        + "    field = String::length;\n"
        + "    one(String::length);\n"
        + "    many(String::new, String::new);\n"
        + "    Object o = (Function<String, Integer>) String::length;\n"
        + "    Comparator<String> c = (a, b) -> 0;\n"
        + "    return (String::length);\n"
        + "  }\n"
        + "}\n";
    JavacFile file = Sources.parse("p/Refs.java", text);

    List<String> targets = new ArrayList<>();
    // Visits every "::" in text order, searching again from one past the last match. That gives
    // seven references, from the field initializer through the parenthesised return.
    for (int at = text.indexOf("::"); at >= 0; at = text.indexOf("::", at + 1)) {
      SourceElement element = file.getElementAt(at);
      while (element.getSymbolKind() != 66) {
        element = element.getParent();
      }
      JavaMethod target = ((JavacMethodReferenceExpression) element).getTargetMethod();
      // A missing target adds null, so the list comparison fails instead of throwing.
      targets.add(target != null ? target.getOwningClass().getRawName() + "." + target.getName() : null);
    }
    // Variable initializer, assignment, argument, variable-arity argument (twice), cast, return.
    assertEquals(List.of("java.util.function.Function.apply", "java.util.function.Function.apply",
        "java.util.function.Function.apply", "java.util.function.Supplier.get",
        "java.util.function.Supplier.get", "java.util.function.Function.apply",
        "java.util.function.Function.apply"), targets);

    // Comparator's equals, default and static methods do not count.
    SourceElement lambda = file.getElementAt(text.indexOf("(a, b)"));
    // Climbs from the lambda's opening parenthesis to kind 67, which is cast to
    // JavacLambdaExpression; its target must be compare.
    while (lambda.getSymbolKind() != 67) {
      lambda = lambda.getParent();
    }
    assertEquals("compare", ((JavacLambdaExpression) lambda).getTargetMethod().getName());
  }

  @Test
  void keepsOnlyTypeUseAnnotationsOnAParameterType() throws Exception {
    String text =
        "package p;\n"
        + "import java.lang.annotation.*;\n"
        + "@Target(ElementType.TYPE_USE) @interface Use {}\n"
        + "class Param {\n"
        + "  void take(@Use @Deprecated String s) {}\n"
        + "}\n";
    JavacFile file = Sources.parse("p/Param.java", text);
    // Starts at the parameter's type name and climbs to kind 27, which is cast to
    // JavacTypeReference.
    SourceElement type = file.getElementAt(text.indexOf("String s"));
    while (type.getSymbolKind() != 27) {
      type = type.getParent();
    }
    List<String> kept = new ArrayList<>();
    for (JavaAnnotation annotation : ((JavacTypeReference) type).getSourceAnnotations()) {
      kept.add(annotation.getAnnotationType().getRawName());
    }
    // Of @Use and @Deprecated on the parameter, only Use, whose target is TYPE_USE, stays on the
    // type reference.
    assertEquals(List.of("p.Use"), kept);
  }

  @Test
  void graftsPublicObjectMethodsOntoAPlainInterface() throws Exception {
    JavacFile file = Sources.parse("p/Demo.java", DEMO);
    JavaProvider provider = file.getProvider();
    // The caller context stands for code inside Demo. Listing Runnable's methods through it must
    // include an equals taken from Object but presented as Runnable's own.
    CallerContext context = file.getSourceClass("Demo").createContext(false);

    JavaClass runnable = provider.getClass("java.lang.Runnable");
    JavaMethod equalsMethod = null;
    // If several methods named equals were listed, the last one found is kept.
    for (Object listed : context.listMethods(runnable, null, null, null).all) {
      if (((JavaMethod) listed).getName().equals("equals")) {
        equalsMethod = (JavaMethod) listed;
      }
    }
    assertNotNull(equalsMethod);
    // The owner is the Runnable object itself. The modifiers include both public and abstract
    // (0x401), the method keeps Object's parameter and boolean return, and its identifier is
    // formed under java/lang/Runnable.
    assertSame(runnable, equalsMethod.getOwningClass());
    assertTrue(equalsMethod.isPublic());
    assertEquals(0x401, equalsMethod.getModifiers() & 0x401);
    assertEquals("java.lang.Object", equalsMethod.getParameterTypes()[0].getQualifiedName());
    assertEquals("boolean", equalsMethod.getReturnType().getName());
    assertEquals("java/lang/Runnable.equals(Ljava/lang/Object;)", equalsMethod.getUniqueIdentifier());
  }
}
