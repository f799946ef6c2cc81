/*
 * Wraps a javax.lang.model AnnotationMirror as a JavaAnnotation, resolving its type, owner and
 * values through the owning element's JavacFile. getArguments maps each explicitly given element
 * name to a converted value, and getComponents adds declared defaults for elements left out.
 * getObject converts annotation values recursively: lists become Object arrays, nested annotations
 * become new wrappers, types become JavaTypes, and enum-constant variables become JavacJavaField
 * objects. Anything else is returned as is. There is no backing Element, so getModifiers returns
 * 0.
 */
package oracle.jdevimpl.javacjot;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.lang.model.element.AnnotationMirror;
import javax.lang.model.element.AnnotationValue;
import javax.lang.model.element.Element;
import javax.lang.model.element.ExecutableElement;
import javax.lang.model.element.TypeElement;
import javax.lang.model.element.VariableElement;
import javax.lang.model.type.DeclaredType;
import javax.lang.model.type.TypeMirror;

import oracle.javatools.parser.java.v2.common.CommonUtilities;
import oracle.javatools.parser.java.v2.common.QuickUnresolvedType;
import oracle.javatools.parser.java.v2.model.JavaAnnotation;
import oracle.javatools.parser.java.v2.model.JavaElement;
import oracle.javatools.parser.java.v2.model.JavaType;
import oracle.javatools.parser.java.v2.model.SourceAnnotation;
import oracle.javatools.parser.java.v2.model.UnresolvedType;

class JavacJavaAnnotation extends JavacJavaElement implements JavaAnnotation
{
  private AnnotationMirror mirror;
  private JavacJavaElement owner;

  JavacJavaAnnotation(AnnotationMirror mirror, JavacJavaElement owner)
  {
    this.mirror = mirror;
    this.owner = owner;
  }

  @Override
  JavacFile getJavacFile()
  {
    // The file always comes from the owner, so an owner is required for every lookup.
    return owner.getJavacFile();
  }

  @Override
  Element getElement()
  {
    return null;
  }

  public Map<String, Object> getArguments()
  {
    Map<String, Object> components = new HashMap<String, Object>();
    // getElementValues holds only values written in the annotation, keyed here by simple name;
    // each call builds a new map.
    for (Map.Entry<? extends ExecutableElement, ? extends AnnotationValue> entry :
         mirror.getElementValues().entrySet())
    {
      String name = entry.getKey().getSimpleName().toString();
      components.put(name, getObject(entry.getValue(), this, getJavacFile()));
    }
    return components;
  }

  public Map<String, Object> getUnresolvedArguments()
  {
    return getArguments();
  }

  public Map<String, Object> getComponents()
  {
    // Explicit arguments win and declared defaults fill the gaps, while elements with neither are
    // left out. For example, @A(x=1), where A declares x and y with default 2, gives {x=1, y=2}.
    Map<String, Object> arguments = getArguments();
    Map<String, Object> components = new HashMap<String, Object>();

    DeclaredType annotationType = mirror.getAnnotationType();
    TypeElement element = (TypeElement)annotationType.asElement();
    List<? extends Element> elements = element.getEnclosedElements();
    for (Element member : elements)
    {
      // Only method members of the annotation type are components; other enclosed elements are
      // skipped.
      if (member instanceof ExecutableElement)
      {
        String name = member.getSimpleName().toString();
        Object arg = arguments.get(name);
        if (arg != null)
        {
          components.put(name, arg);
        }
        else
        {
          AnnotationValue annotationValue = ((ExecutableElement)member).getDefaultValue();
          if (annotationValue != null)
          {
            components.put(name, getObject(annotationValue, this, getJavacFile()));
          }
        }
      }
    }

    return components;
  }

  static public Object getObject(AnnotationValue annotationValue,
                                 JavacJavaElement owner,
                                 JavacFile javacFile)
  {
    // For example, a value {1, 2} arrives as a List of two AnnotationValues; each is converted
    // recursively, giving an Object array of two entries.
    Object object = annotationValue.getValue();
    if (object instanceof List)
    {
      List objectList = (List)object;
      Object[] objects = new Object[objectList.size()];
      for (int x=0; x<objectList.size(); x++)
      {
        objects[x] = getObject((AnnotationValue)objectList.get(x),
                               owner,
                               javacFile);
      }
      return objects;
    }
    else if (object instanceof AnnotationMirror)
    {
      return new JavacJavaAnnotation((AnnotationMirror)object, owner);
    }
    else if (object instanceof TypeMirror)
    {
      return javacFile.getJavaType((TypeMirror)object, owner);
    }
    else if (object instanceof VariableElement)
    {
      VariableElement variable = (VariableElement)object;
      // The field's owning class is built only when the enclosing element is a type; otherwise it
      // is null.
      Element owningElement = variable.getEnclosingElement();
      JavacJavaClass owningClass = null;
      if (owningElement instanceof TypeElement) {
        owningClass = JavacJavaClass.create(owningElement.asType(), javacFile);
      }
      return new JavacJavaField(variable, null, owningClass, javacFile);
    }
    else
    {
      // Remaining values, such as boxed primitives and strings, are returned unchanged.
      return object;
    }
  }

  @Override
  public JavaType getAnnotationType()
  {
    return getJavacFile().getJavaType(mirror.getAnnotationType(), this);
  }

  @Override
  public int getElementKind()
  {
    return 2;
  }

  @Override
  public JavaElement getOwner()
  {
    return owner;
  }

  public  JavaType getResolvedType()
  {
    return getJavacFile().getJavaType(mirror.getAnnotationType(), this);
  }

  public UnresolvedType getUnresolvedType()
  {
    // Builds an unresolved type from the qualified name alone; returns null if the annotation type
    // or its element is missing.
    DeclaredType annotationType = mirror.getAnnotationType();
    if (annotationType != null)
    {
      TypeElement element = (TypeElement)annotationType.asElement();
      if (element != null)
      {
        return QuickUnresolvedType.createUnresolvedType(element.getQualifiedName().toString());
      }
    }
    return null;
  }

  public boolean isInherited()
  {
    return CommonUtilities.isInheritedAnnotation(this);
  }

  @Override
  public int getModifiers()
  {
    Element element = getElement();
    if (element != null) {
      // Not reached while getElement returns null.
      return JavacHasModifiers.getModifiers(element.getModifiers());
    }
    return 0;
  }

  @Override
  public SourceAnnotation getSourceElement()
  {
    return (SourceAnnotation)super.getSourceElement();
  }
}
