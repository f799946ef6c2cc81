/*
 * Represents one reference written inside a doc-comment tag and resolves it to a model element.
 * Its parsed parts sit in four package-visible fields that this class only reads.
 * getNormalizedText rebuilds display text from those parts. getCompiledObject resolves lazily:
 * parameter names go through resolveParameterReference, and everything else goes through
 * resolveReference. resolveReference strips type-argument text, resolves the class, falls back to
 * a package, then finds a field, constructor or method on the named type or on each enclosing
 * class. Most getResolved* accessors filter that one cached result by model type, while
 * getResolvedClass also resolves the class text on its own.
 */
package oracle.jdevimpl.javacjot;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import oracle.javatools.parser.java.v2.model.JavaClass;
import oracle.javatools.parser.java.v2.model.JavaElement;
import oracle.javatools.parser.java.v2.model.JavaField;
import oracle.javatools.parser.java.v2.model.JavaHasType;
import oracle.javatools.parser.java.v2.model.JavaMember;
import oracle.javatools.parser.java.v2.model.JavaMethod;
import oracle.javatools.parser.java.v2.model.JavaPackage;
import oracle.javatools.parser.java.v2.model.JavaType;
import oracle.javatools.parser.java.v2.model.SourceClass;
import oracle.javatools.parser.java.v2.model.SourceElement;
import oracle.javatools.parser.java.v2.model.SourceFieldDeclaration;
import oracle.javatools.parser.java.v2.model.SourceFormalParameter;
import oracle.javatools.parser.java.v2.model.SourceMember;
import oracle.javatools.parser.java.v2.model.SourceMethod;
import oracle.javatools.parser.java.v2.model.SourceVariable;
import oracle.javatools.parser.java.v2.model.doc.SourceDocReference;
import oracle.javatools.parser.java.v2.model.doc.SourceDocTag;

class JavacDocReference extends JavacDocElement<JavacDocTag> implements SourceDocReference
{
    JavacDocReference(final JavacDocTag parent, final int start)
    {
        super(parent, start);
    }
    
    @Override
    public int getSymbolKind()
    {
        // Kind 74 is the value JavacDocTag passes to getChild and getLastChild when it looks for
        // its reference children.
        return 74;
    }
    
    public SourceDocTag getOwningTag()
    {
        return this.getParent();
    }
    
    @Override
    public String getNormalizedText()
    {
        // A parameter name wins over all other parts, and with no member name the result is just
        // the class text, which may be null. Example: class "List", member "add" and parameters
        // ["int","Object"] give "List#add(int,Object)". A null class gives "#add(int,Object)". A
        // null parameter list omits the parentheses, while an empty list gives "()".
        if (refParameterName != null) {
            return refParameterName;
        } else if (refMemberName == null || refMemberName.length() == 0) {
            return refClassName;
        } else {
            StringBuilder buffer = new StringBuilder();
            if (refClassName != null) {
                buffer.append(refClassName);
            }
            buffer.append("#");
            buffer.append(refMemberName);
            if (refMethodParameters != null) {
                buffer.append('(');
                for (int i = 0; i < refMethodParameters.size(); i++) {
                    if (i > 0) {
                        buffer.append(',');
                    }
                    buffer.append(refMethodParameters.get(i));
                }
                buffer.append(')');
            }
            
            return buffer.toString();
        }
    }
    
    
    @Override
    public String getPackageName()
    {
        // A package reference reports that package. Otherwise the resolved class's package is
        // returned only when the written class text starts with it: "java.util.List" resolved in
        // java.util gives "java.util", but plain "List" gives null.
        JavaPackage pkg = getResolvedPackage();
        if (pkg != null) {
            return pkg.getName();
        }
        
        if (refClassName != null) {
            JavaType clz = getResolvedClass();
            if (clz != null) {
                String packageName = clz.getPackageName();
                if (packageName != null && refClassName.startsWith(packageName + ".")) {
                    return packageName;
                }
            }
        }
        
        return null;
    }
    
    public String getClassName()
    {
        // The raw class text is reported for anything except a package reference, even when
        // nothing resolved.
        JavaPackage pkg = getResolvedPackage();
        if (pkg == null) {
            return refClassName;
        }
        return null;
    }
    
    public void simplifyType()
    {
        // Do nothing.
    }
    
    public String getMemberName()
    {
        return refMemberName;
    }
    
    public Collection getMethodParameterTypeNames()
    {        
        // An unset list gives an empty set rather than null; otherwise the caller gets a fresh
        // ArrayList copy, so changes to it do not reach the stored list.
        if (refMethodParameters == null) {
            return Collections.emptySet();
        }
        
        return new ArrayList<String>(refMethodParameters);
    }
    
    public String getParameterName() 
    {
        return refParameterName;
    }

    
    /**
     * Resolve the JavaElement this reference refers to
     *
     * @return the JavaElement referred to, or null if not resolved
     */
    @Override
    public JavaElement getCompiledObject()
    {
        // Only non-null results are cached, so an unresolved reference repeats its full resolution
        // on every call.
        if (compiledObject == null) {
            // If this is a reference to a parameter, resolve it without
            // touching any of the class/method JDOC resolutions
            if (refParameterName != null) {
                compiledObject = resolveParameterReference();
            } else {
                compiledObject = resolveReference();
            }
        }
        return compiledObject;
    }

    
    public JavaPackage getResolvedPackage()
    {
        JavaElement obj = getCompiledObject();
        if (obj instanceof JavaPackage) {
            return (JavaPackage)obj;
        } else {
            return null;
        }
    }
    
    public JavaHasType getResolvedObject()
    {
        JavaElement obj = getCompiledObject();
        if (obj instanceof JavaHasType) {
            return (JavaHasType)obj;
        } else {
            return null;
        }
    }
    
    
    public JavaMember getResolvedMember()
    {
        // A parameter reference never counts as a member, whatever resolution returned.
        if (refParameterName != null) {
            return null;
        }
        JavaHasType obj = getResolvedObject();
        if (obj instanceof JavaMember) {
            return (JavaMember)obj;
        } else {
            return null;
        }
    }
    
    
    public JavaType getResolvedClass()
    {
        // Tries in order: the cached element if it is a class, then the written class text
        // resolved as a type, then the owning class of a resolved member, and finally getParent(3)
        // cast to SourceClass.
        JavacFile context = getJavacFile();
        JavaElement obj = getCompiledObject();

        if (obj instanceof JavaClass) {
            return (JavaClass)obj;
        }

        // The resolved object may be a type in which case the object won't
        // be a class
        if (this.refClassName != null) {
            // This resolves independently of the cached element, so a reference such as "Foo#bar"
            // still yields Foo's type when the member lookup produced something else or nothing.
            JavaHasType ref = JavacUtils.resolveType(refClassName, this, context);
            JavaType clz = ref != null? ref.getResolvedType() : null;
            if (clz != null) {
                return clz;
            }
        }
        
        if (obj == null) {
            // Unqualified member or parameter references resolve against
            // the enclosing class
            if (this.refClassName != null || (refMemberName == null && refParameterName == null)) {
                // A qualified reference whose class did not resolve, or one with neither member
                // nor parameter name, has no enclosing-class fallback.
                return null;
            }
        } else if (obj instanceof JavaMember) {
            JavaMember member = (JavaMember)obj;
            return member.getOwningClass();
        } else if (obj == null || obj.getElementKind() != 7) {
            // Only a resolved element of kind 7 that is not a member goes on to the
            // enclosing-class fallback.
            return null;
        }
        // Otherwise, we must be referencing a member declared in this class (such as "#x")
        return (SourceClass)getParent(3);
    }

    
    public SourceFormalParameter getResolvedParameter()
    {
        if (refParameterName == null) {
            return null;
        }
        JavaHasType obj = getResolvedObject();
        if (obj instanceof SourceFormalParameter) {
            return (SourceFormalParameter)obj;
        } else {
            return null;
        }
    }
    

    private JavaHasType resolveParameterReference() {
        String name = refParameterName;
        // Blank names resolve to nothing. A name wrapped in angle brackets, such as "<T>", is
        // resolved as the type name "T" and accepted only when its element kind is 10. Any other
        // name is matched against the parameters of the owning member when that member's symbol
        // kind is 6 or 19, and the first parameter with an equal name wins.
        if (name != null && name.trim().length() != 0) {
            if (name.charAt(0) == '<') {
                int length = name.length();
                // A name that opens with '<' but lacks the closing '>' falls through to the
                // ordinary parameter search.
                if ( name.charAt( length - 1 ) == '>' ) {
                    String lookupTypeName = name.substring( 1, length - 1);
                    JavaHasType ref = JavacUtils.resolveType(lookupTypeName, this, getJavacFile());
                    if ( ( ref != null )  && (ref.getElementKind() == 10) ) {
                       return ref;
                    }
                    return null;
                }
            }

            SourceMember member = getOwningMember();
            int kind = member != null ? member.getSymbolKind() : -1;
            if (kind == 6 || kind == 19) {
                SourceMethod method = (SourceMethod)member;

                Iterator i = method.getSourceParameters().iterator();
                while (i.hasNext()) {
                    SourceFormalParameter parameter = (SourceFormalParameter)i.next();
                    if (name.equals(parameter.getName())) {
                        return parameter;
                    }
                }
            }
        }

        return null;
    }

    private JavaElement resolveReference()
    {
        String clazz = refClassName;

        if (clazz != null) {
            
            if (clazz.startsWith("<")) {
                // Strip a leading type parameter section
                int index = clazz.indexOf('>');
                // Text with no '>' is kept as it is; "<T> Foo" becomes "Foo" after the substring
                // and trim.
                if (index > 0) {
                    clazz = clazz.substring(index+1).trim();
                }
            }
            
            // Strip off any type arguments, from the '<' that matches the last '>'
            if (clazz.endsWith(">")) {
                // Scans backward counting '>' and stops at the '<' that brings depth back to zero.
                // For "Map<String,List<Integer>>" this stops at index 3, leaving "Map". Unbalanced
                // brackets run the index to -1 and leave the text unchanged.
                int index = clazz.length() - 1;
                for (int depth = 0; index >= 0; index--) {
                    char c = clazz.charAt(index);
                    if (c == '>') depth++;
                    else if (c == '<' && --depth == 0) break;
                }
                if (index >= 0) {
                    clazz = clazz.substring(0, index).trim();
                }
            }
                
        }
        
        String name = refMemberName;
        
        // Inference special case for static references
        if (clazz == null && name == null && getOwningTag().getName().equals("@value")) {
            // Only the first variable of the declaration is used, so later variables in a
            // multi-variable declaration are never the implied target.
            SourceMember member = getOwningMember();
            if (member != null && member.isStatic() && member.isFinal()    
            && member.getSymbolKind() == 9) {
                List<SourceVariable> variables = ((SourceFieldDeclaration)member).getVariables();
                if (variables != null && variables.size() > 0) {
                    SourceVariable variable = variables.get(0);
                    name = variable.getName();
                    clazz = member.getOwningClass().getName();
                }
            }
        }
        
        JavacFile context = getJavacFile();
        JavaType type = null;    
        // With class text, a type is tried first. A package of that name is tried only when no
        // member is named, so "java.util#x" never resolves to a package. A class with no member
        // resolves to the type itself.
        if (clazz != null) {
            JavaHasType ref = JavacUtils.resolveType(clazz, this, context);
            type = ref != null? ref.getResolvedType() : null;
            // In a package-info file, a name that resolves to a differently
            // named type is treated as unresolved
            if (type != null) {
                JavaType resolved = type.getResolvedType();
                if (resolved != null && !clazz.equals(resolved.getRawName())) {
                    if (context.isPackageInfoFile()) {
                        type = null;
                    }
                }
            }
            if (type == null && name == null) {
                // Check if it's a package-only reference
                JavaPackage pkg = context.getProvider().getPackage(clazz);
                if (pkg != null && pkg.exists()) {
                        return pkg;
                    }            
            } 
            
            if (type == null) {
                return null;
            } else if (name == null) {
                return type;
            }
        } else if (name == null) {
            // Neither class nor member is given, so there is nothing to look up.
            return null;
        }

        // An empty member name and the "<init>" name both stay unresolved.
        if (name.length() == 0) {
            return null;
        }

        if ("<init>".equals(name)) {
            return null;
        }

        
        // Given the class name and given the member name, find out which field/method
        // we are referencing
        JavaHasType element = null;

        // See whether we have any more specific parameter info
        JavaType[] parameters = null;
        // A written parameter list switches to signature lookup. Every type name must resolve or
        // the whole reference fails. "()" becomes an empty array, which processQualifiedReference
        // treats differently from null, where no list was written.
        if (refMethodParameters != null) {
            int parameterCount = refMethodParameters.size();
            if (parameterCount > 0) {
                parameters = new JavaType[parameterCount];
            } else {
                parameters = JavaType.EMPTY_ARRAY;
            }

            boolean success = true;
            for (int i = 0; i < parameterCount; i++) {
                String variableType = refMethodParameters.get(i);
                JavaHasType ref = JavacUtils.resolveType(variableType, this, context);
                JavaType paramClz = ref == null ? null : ref.getResolvedType();
                if (paramClz == null) {
                    success = false;
                } else {
                    parameters[i] = paramClz;
                }
            }
            
            if (!success) {
                return null;
            }
        }
        
        // A resolved type is searched alone; otherwise the enclosing classes are searched from the
        // innermost outward.
        if (type != null) {
            element = processQualifiedReference(type, name, parameters);
        } else {
            
            element = processUnqualifiedReference(name, parameters);
        }
        
        return element;
    }

    
    private JavaHasType processUnqualifiedReference(String name, JavaType[] parameters) {
        // No type; find class and member here in this file

        // Unqualified reference; just a member in this class or an inherited member
        for (SourceElement e = getParent(); e != null; e = e.getParent()) {
            // The first hit from the innermost kind-3 ancestor wins, so a member of an inner class
            // shadows a same-named member of an outer class.
            if (e.getSymbolKind() == 3) {
                JavaHasType ref = processQualifiedReference((SourceClass)e, name, parameters);
                if (ref != null) {
                    return ref;
                }
            }
        }
        return null;

    }
    
    private JavaHasType processQualifiedReference(JavaType type, String name, JavaType[] parameters)
    {
        
        // Fields are considered only when no parameter list was written, and then they win over
        // methods of the same name. A name equal to the type's name is looked up as a constructor
        // with the given, possibly null, parameters. With parameters, a method is matched by
        // signature. Without them, whichever method of that name the collection yields first is
        // taken.
        if (type != null) {
            if (parameters == null) {
                JavaField field = type.getField(name);
                if (field != null) {
                    return field;
                }
            }
            
            boolean isConstructor = name.equals(type.getName());
            
            if (isConstructor) {
                return type.getDeclaredConstructor(parameters);
            } else if (parameters != null) {
                return type.getMethod(name, parameters);
            } else {
                Collection<JavaMethod> methods = type.getMethods(name);
                if (methods.size() > 0) {
                    return methods.iterator().next();
                }
            }
        }
        
        return null;
    }
    
    
    /**
     * A null refMethodParameters prints no parentheses and disables signature matching, while an
     * empty one prints "()". A non-null refParameterName makes this a parameter reference
     * everywhere.
     */
    List<String>  refMethodParameters; 
    String refParameterName;
    String refClassName;
    String refMemberName;
    /**
     * Holds the last non-null resolution from getCompiledObject.
     */
    private JavaElement compiledObject;
    
    /**
     * Append the given docText to the given buffer.
     *
     * @param buffer the buffer to append the {@link #getDocText} value to.
     */
    @Override
    void appendDocText(final StringBuilder buffer)
    {
        // Inserts one space unless the buffer is empty or already ends in a space, so this
        // reference does not run into preceding argument text.
        final int len=buffer.length();
        if(len>0 && buffer.charAt(len-1)!=' ')
            buffer.append(' ');
        super.appendDocText(buffer);
    }

}
