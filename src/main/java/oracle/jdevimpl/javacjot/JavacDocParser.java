/*
 * Turns the text of one Javadoc comment into a tree of JavacDoc elements: a comment holding a main
 * description, then block tags, each with a tag name, optional references and a description made
 * of text fragments and inline tags. getSourceDocComment builds a JavadocLexer over the comment,
 * wraps it in an ArrayedLexer on a TokenArray, and adds a second lexer on the same token array for
 * lookahead. The recursive-descent helpers share curToken and the offsets that skipToken records.
 * Each element starts at the current token and is closed by pop, which sets its end to the end of
 * the last consumed token and attaches it to its parent unless it consumed nothing. Offsets stay
 * relative to the comment until the whole tree is built, then a visitor shifts them by the given
 * starting index.
 */
package oracle.jdevimpl.javacjot;

import java.util.ArrayList;

import oracle.javatools.buffer.ReadTextBuffer;
import oracle.javatools.buffer.TextBufferFactory;
import oracle.javatools.parser.java.v2.JavadocTokens;
import oracle.javatools.parser.java.v2.model.SourceElement;
import oracle.javatools.parser.java.v2.model.doc.SourceDocBlockTag;
import oracle.javatools.parser.java.v2.model.doc.SourceDocComment;
import oracle.javatools.parser.java.v2.model.doc.SourceDocDescription;
import oracle.javatools.parser.java.v2.model.doc.SourceDocInlineTag;
import oracle.javatools.parser.java.v2.model.doc.SourceDocReference;
import oracle.javatools.parser.java.v2.model.doc.SourceDocTagName;
import oracle.javatools.parser.java.v2.model.doc.SourceDocTextFragment;
import oracle.javatools.parser.java.v2.scanner.ArrayedLexer;
import oracle.javatools.parser.java.v2.scanner.JavadocLexer;
import oracle.javatools.parser.java.v2.scanner.TokenArray;
import oracle.javatools.parser.java.v2.util.SourceVisitor;

class JavacDocParser
{

  /**
   * Text of the comment being parsed; tag names, fragment text and token text are cut from it by
   * comment-relative offsets.
   */
  private ReadTextBuffer buffer;
  private boolean frozenLexer;
  /**
   * Last element that pop closed, or null after pop discarded an empty one; text() extends it
   * instead of opening a new fragment when lastWasTextWithoutNewline is set.
   */
  private JavacDocElement lastPop;
  /**
   * Main cursor; its start offset, the start of curToken, becomes the start offset of every new
   * element.
   */
  private ArrayedLexer docLexer;
  /**
   * Second lexer over the same token array, repositioned to peek ahead without moving docLexer.
   */
  private ArrayedLexer docLookahead;
  private TokenArray docTokens;
  /**
   * Kind of the current, not yet consumed token; 0 ends every parsing loop.
   */
  private short curToken;
  /**
   * End offset of the last consumed token, which pop uses as the end of the element it closes.
   */
  private int lastEndOffset;
  /**
   * Index of the last consumed token, which pop looks up in docTokens.
   */
  private int lastTokenIndex;
  /**
   * True when the element pop last closed was a text fragment whose last token was not 193.
   */
  private boolean lastWasTextWithoutNewline;
  private boolean inline;

  /**
   * Parses the main description first, then repeats: skip 194 and 193 tokens, parse one block tag
   * up to the next tag, until token 0.
   */
  SourceDocComment getSourceDocComment(JavacElement parent, int startingIndex,
          String comment)
  {
    try
    {
      // Starts at offset 0 because all offsets are comment-relative until the visitor below shifts
      // them.
      JavacDocComment javacDocComment =
              new JavacDocComment(parent, 0);
      try
      {
        JavadocLexer lexer = new JavadocLexer();
        buffer = TextBufferFactory.createReadTextBuffer(comment);
        lexer.setTextBuffer(buffer);
        lexer.setPosition(0);
        docTokens = new TokenArray(lexer);
        docLexer = new ArrayedLexer(docTokens, lexer);
        docLexer.setTextBuffer(buffer);
        docLexer.setPosition(0);
        JavadocLexer lookaheadLexer = new JavadocLexer();
        docLookahead = new ArrayedLexer(docTokens, lookaheadLexer);
        // Primes curToken; every check below reads it.
        skipToken();
        frozenLexer = true;
        if (curToken == 194)
        {
          nextToken((short) 194);
        }
        description(javacDocComment);
        while (curToken != 0)
        {
          // Skips any run of 194 and 193 tokens between block tags; if that reaches the end, the
          // comment is returned with no further tag.
          while ((optionalToken((short) 194)) || (optionalToken((short) 193)))
          {
            continue;
          }
          if (curToken == 0)
          {
            return javacDocComment;
          }
          JavacDocBlockTag blockTag =
                  new JavacDocBlockTag(javacDocComment,
                  docLexer.getStartOffset());
          try
          {
            switch (curToken)
            {
              // Tokens 201 and any other unlisted value also land here: tag name, then
              // description.
              case 202:
              case 208:
              case 210:
              case 212:
              case 214:
              case 217:
              case 221:
              default:
                descriptiveBlockTag(blockTag);
                break;
              // Same as the generic path, but also flags the comment as deprecated.
              case 203:
                javacDocComment.isDeprecated = true;
                descriptiveBlockTag(blockTag);
                break;
              // getText reads the token after the tag name without its leading spaces; if that
              // text starts with a quote or '<' the rest is a plain description, otherwise a
              // member reference is parsed first.
              case 209:
                tag(blockTag);
                String seeTagText = getText();
                if (seeTagText.startsWith("\""))
                {
                  description(blockTag);
                  break;
                }
                if (seeTagText.startsWith("<"))
                {
                  description(blockTag);
                  break;
                }
                memberReference(blockTag);
                description(blockTag);
                break;
              // A field reference, then a class reference, then the description.
              case 211:
                tag(blockTag);
                fieldReference(blockTag);
                classReference(blockTag);
                description(blockTag);
                break;
              case 205:
              case 213:
                tag(blockTag);
                classReference(blockTag);
                description(blockTag);
                break;
              // Only when a 192 token follows the skipped 194 and 193 tokens does the tag get a
              // parameter reference and a description; otherwise the tag holds just its name.
              case 207:
                tag(blockTag);
                while ((optionalToken((short) 194)) || (optionalToken((short) 193)))
                {
                  continue;
                }
                if (!present((short) 192))
                  break;
                JavacDocReference parameterReference =
                        new JavacDocReference(blockTag,
                        docLexer.getStartOffset());
                // getText is read before text() consumes the token, since afterwards curToken is
                // the following token.
                parameterReference.refParameterName = getText();

                text(parameterReference);
                pop(parameterReference);
                description(blockTag);
                break;
            }
          }
          finally
          {
            // Closing in finally keeps the block tag's end offset set and the tag attached even
            // when its parsing throws.
            pop(blockTag);
          }
        }
        return javacDocComment;
      }
      finally
      {
        pop(javacDocComment);

        // Overrides the end set by pop, so the comment spans the whole string, trailing tokens
        // included.
        javacDocComment.endOffset = comment.length();
        // shift all offsets from comment-relative to source-relative
        SourceVisitor visitor = new SourceVisitor()
        {
          public void whenEnterDocBlockTag(SourceDocBlockTag sourceDocBlockTag)
          {
            adjust((JavacDocElement) sourceDocBlockTag);
          }

          public void whenEnterDocComment(SourceDocComment sourceDocComment)
          {
            adjust((JavacDocElement) sourceDocComment);
          }

          public void whenEnterDocDescription(SourceDocDescription sourceDocDescription)
          {
            adjust((JavacDocElement) sourceDocDescription);
          }

          public void whenEnterDocInlineTag(SourceDocInlineTag sourceDocInlineTag)
          {
            adjust((JavacDocElement) sourceDocInlineTag);
          }

          public void whenEnterDocReference(SourceDocReference sourceDocReference)
          {
            adjust((JavacDocElement) sourceDocReference);
          }

          public void whenEnterDocTagName(SourceDocTagName sourceDocTagName)
          {
            adjust((JavacDocElement) sourceDocTagName);
          }

          public void whenEnterDocTextFragment(SourceDocTextFragment sourceDocTextFragment)
          {
            adjust((JavacDocElement) sourceDocTextFragment);
          }

          private void adjust(JavacDocElement element)
          {
            element.startOffset += startingIndex;
            element.endOffset += startingIndex;
          }
        };
        visitor.visit(javacDocComment);
      }
    }
    finally
    {
      frozenLexer = false;
    }
  }

  /**
   * Fills a description with fragments, each ending at a 193 token or a tag, and inline tags; it
   * returns before a 194 token whose next token is a tag, leaving both to the caller's block tag
   * loop.
   */
  private void description(JavacDocElement parent)
  {

    JavacDocDescription description =
            new JavacDocDescription(parent, docLexer.getStartOffset());
    try
    {
      while (curToken != 0 && !isTag(curToken))
      {
        if (curToken == 194)
        {
          if (isTag(lookahead()))
          {
            return;
          }
          skipToken();
        }
        JavacDocTextFragment textFragment =
                new JavacDocTextFragment(description,
                docLexer.getStartOffset());
        try
        {
          // If the token index has not advanced since the last pass, the method returns so the
          // loop cannot spin forever; the finally blocks still close the fragment and description.
          int startIndex = -1;
          while ((curToken != 0) && (curToken != 193))
          {
            if (isTag(curToken))
              break;
            int currentIndex = docLexer.getTokenIndex();
            // stop if the lexer made no progress
            if (startIndex == currentIndex)
            {
              return;
            }
            startIndex = currentIndex;

            // A 49 token followed by a tag opens an inline tag; any other 49 is ordinary text.
            if (curToken == 49)
            {
              if (isTag(lookahead()))
              {
                pop(textFragment);
                // Null stops the finally below from closing this fragment a second time if the
                // inline tag throws.
                textFragment = null;
                assert curToken == 49;
                JavacDocInlineTag inlineTag =
                        new JavacDocInlineTag(description,
                        docLexer.getStartOffset());
                try
                {
                  nextToken((short) 49);
                  assert isTag(curToken);

                  inline = true;
                    // 219, 220 and unlisted tags take a description; 206 and 216 may take a member
                    // reference first; 204 and 215 take nothing after the name; 218 takes a field
                    // reference and description unless 70 follows at once.
                    switch (curToken)
                    {
                      default:
                      case 219:
                      case 220:
                        descriptiveInlineTag(inlineTag);
                        break;
                      case 206:
                      case 216:
                        tag(inlineTag);
                        if (!scanBlockTag())
                        {
                          while ((curToken == 193) || (curToken == 194))
                          {
                            skipToken();
                          }
                          String text = getText();
                          if (!text.startsWith("\"") && !text.startsWith("<"))
                          {
                            memberReference(inlineTag);
                          }
                        }
                        inlineDescription(inlineTag);
                        break;
                      case 204:
                      case 215:
                        tag(inlineTag);
                        break;
                      case 218:
                        tag(inlineTag);
                        if (curToken == 70)
                        {
                          JavacDocReference reference =
                                  new JavacDocReference(inlineTag,
                                  docLexer.getStartOffset());
                          // allowEmpty keeps the reference and attaches it even though it consumed
                          // no token.
                          pop(true, reference);
                        }
                        else
                        {
                          fieldReference(inlineTag);
                          inlineDescription(inlineTag);
                        }
                        break;
                    }
                    inline = false;
                  // nextToken consumes the 70 token only if it is current; otherwise nothing is
                  // consumed and no error is raised.
                  nextToken((short) 70);
                }
                finally
                {
                  pop(inlineTag);
                }

                // The new fragment starts at the token after the inline tag, and continue skips
                // skipToken so that token is not consumed unread.
                textFragment =
                        new JavacDocTextFragment(description,
                        docLexer.getStartOffset());
                continue;
              }

            }
            skipToken();
          }
          // Consuming the 193 token here makes it the fragment's last token, so pop leaves
          // lastWasTextWithoutNewline false.
          optionalToken((short) 193);
        }
        finally
        {
          if (textFragment != null)
            pop(textFragment);
        }
      }
    }
    finally
    {
      pop(description);
    }
  }

  /**
   * Consumes the token only when it matches; a mismatch is silently ignored.
   */
  private void nextToken(short tk)
  {
    if (curToken == tk)
      skipToken();
  }

  /**
   * Returns whether the token was consumed, which lets while loops skip runs of it.
   */
  private boolean optionalToken(short tk)
  {
    if (curToken != tk)
    {
      return false;
    }
    skipToken();
    return true;
  }

  /**
   * Records the end and index of the token being left before advancing; pop relies on these to
   * close elements.
   */
  private void skipToken()
  {
    this.lastEndOffset = docLexer.getEndOffset();
    this.lastTokenIndex = docLexer.getTokenIndex();
    curToken = (short) docLexer.lex();
  }

  private void descriptiveBlockTag(JavacDocBlockTag parent)
  {
    tag(parent);
    description(parent);
  }

  // known tag tokens are 202..221, 201 is any other tag
  private boolean isTag(int tk)
  {
    return ((202 <= tk) && (tk < 222)) || (tk == 201);
  }

  /**
   * Copies the tag code to both the tag name and its tag, then consumes the tag token.
   */
  private void tag(JavacDocTag parent)
  {

    JavacDocTagName tagName =
            new JavacDocTagName(parent, docLexer.getStartOffset());
    try
    {
      short tagCode = curToken;
      tagName.tagCode = tagCode;
      parent.tagCode = tagCode;

      skipToken();

      if ((202 <= tagCode)
              && (tagCode < 222))
      {
        // Codes 202 to 221 index TAG_words from 0, so 209 reads entry 7.
        tagName.tagName = JavadocTokens.TAG_words[(tagCode - 202)];
      }
      else
      {
        // For token 201 the name is the consumed token's own text, since lastEndOffset was just
        // set to that token's end.
        int start = tagName.getStartOffset();
        int end = this.lastEndOffset;
        tagName.tagName = buffer.getString(start, end - start);
      }
    }
    finally
    {
      pop(tagName);
    }
  }

  /**
   * After repositioning to the current token, the first lex returns that token again and the
   * second returns the one after it; docLexer does not move.
   */
  private short lookahead()
  {
    this.docLookahead.setPosition(this.docLexer.getStartOffset());
    this.docLookahead.lex();
    return (short) this.docLookahead.lex();
  }

  private void pop(JavacDocElement stackTop)
  {
    pop(false, stackTop);
  }

  /**
   * An element whose start equals the current token's start consumed nothing, so unless allowEmpty
   * is set pop returns without setting its end or adding it to its parent.
   */
  private void pop(boolean allowEmpty, JavacDocElement stackTop)
  {
    if (!allowEmpty)
    {
      boolean empty = stackTop.startOffset == docLexer.getStartOffset();
      if (empty)
      {
        lastPop = null;
        return;
      }
    }
    stackTop.endOffset = this.lastEndOffset;
    // 76 is the symbol kind of a text fragment
    if(stackTop.getSymbolKind() == 76)
    {
        JavacDocTextFragment textFragment = (JavacDocTextFragment) stackTop;
        int start = textFragment.getStartOffset();
        int end = this.lastEndOffset;
        int length = end - start;
        if(length == 0)
        {
            // A negative length leaves the fragment's text unset.
            textFragment.text = "";
        }
        else if(length > 0)
        {
            textFragment.text = buffer.getString(start, length);
        }
    }
    lastWasTextWithoutNewline = (stackTop.getSymbolKind() == 76
            && this.docTokens.tokenValues[this.lastTokenIndex] != 193);
    lastPop = stackTop;
    SourceElement parent = stackTop.getParent();
    if(parent instanceof JavacDocElement)
    {
        JavacDocElement javacDocElement = (JavacDocElement) parent;
        // text() may close lastPop again to extend its end; the contains check keeps it from being
        // added to its parent twice.
        if(!javacDocElement.getChildren().contains(stackTop))
        {
            javacDocElement.addChild(stackTop);
        }

    }
  }

  /**
   * Parses a class name only when a 192 token is current; otherwise no reference element is made.
   */
  private void classReference(JavacDocBlockTag parent)
  {
    if (!present((short) 192))
      return;
    int startOffset = this.docLexer.getStartOffset();
    JavacDocReference reference =
            new JavacDocReference(parent, startOffset);
    try
    {
        reference.refClassName = qualifiedName(reference);
    }
    finally
    {
      pop(reference);
    }
  }

  private boolean present(short token)
  {
    if(curToken == token)
    {
      return true;
    }
    return false;
  }
  
  private boolean present(short token1, short token2)
  {
      if(curToken != token1 && curToken != token2)
      {
        return false;
      }
      return true;
  }
  
  /**
   * Returns the current token's text after its first run of spaces, without consuming it: "  foo"
   * gives "foo", "a b" gives "b", and text that is all spaces or ends in its first run is returned
   * unchanged.
   */
  private String getText()
  {
    int start = this.docLexer.getStartOffset();
    int end = this.docLexer.getEndOffset();
    String text = buffer.getString(start, end - start);
    int whitespace = text.indexOf(" ");
    if (whitespace == -1)
      return text;
    int length = text.length();
    while (whitespace != length - 1)
    {
      if (text.charAt(whitespace + 1) == ' ')
      {
        whitespace++;
        continue;
      }
      return text.substring(whitespace + 1);
    }
    return text;
  }

  /**
   * Consumes one token; it extends the last popped element when lastWasTextWithoutNewline is set,
   * otherwise it wraps the token in a new text fragment.
   */
  private void text(JavacDocElement parent)
  {
    JavacDocElement docElement;
    if(this.lastWasTextWithoutNewline && (this.lastPop != null))
    {
      docElement = this.lastPop;
    }
    else
    {
      int startOffset = this.docLexer.getStartOffset();
      docElement = new JavacDocTextFragment(parent, startOffset);
    }
    // The token is consumed before pop so lastEndOffset covers it; popping first would find the
    // element empty and discard it.
    skipToken();
    pop(docElement);
  }

  /**
   * Parses an optional class name, then an optional 47 token with a member name and a parameter
   * list; with neither 192 nor 47 current it returns without a reference.
   */
  private void memberReference(JavacDocTag parent)
  {
    optionalToken((short) 193);
    optionalToken((short) 194);
    if ((curToken != 192)
            && (curToken != 47))
    {
      return;
    }

    JavacDocReference reference =
            new JavacDocReference(parent, this.docLexer.getStartOffset());
    if (curToken == 192)
    {
      reference.refClassName = qualifiedName(reference);
    }
    if (this.curToken == 47)
    {
      text(reference);
      if(present((short) 192))
      {
        reference.refMemberName = getText();
        text(reference);
        if (this.curToken == 55)
        {
          // The list exists once a 55 token is seen, so a method reference with no parameters gets
          // an empty list rather than null.
          reference.refMethodParameters = new ArrayList<String>();
          text(reference);
          boolean needComma = false;
          // Each 192 token adds one parameter type, skips a second 192 token right after it
          // without a fragment, and allows one 39 token; 72 is consumed and ends the list. For
          // tokens 55, 192, 39, 192, 72 the list gets two entries. Any other token, or a 39 token
          // with no type before it, ends the list and is left unconsumed.
          while (true)
          {
            switch (this.curToken)
            {
              case 39:
                if (needComma)
                {
                  text(reference);
                  needComma = false;
                  continue;
                }
                break;
              case 192:
                reference.refMethodParameters.add(qualifiedName(reference));
                if (this.curToken == 192)
                  skipToken();
                needComma = true;
                continue;
              case 72:
                text(reference);
                break;
            }
            break;
          }
        }
      }
    }
    pop(reference);
  }

  /**
   * Joins the texts of alternating 192 and 43 tokens, each consumed through text(parent); tokens
   * 192, 43, 192 give the three texts run together. It stops after a 192 token not followed by 43,
   * or after a trailing 43 token, which is kept.
   */
  private String qualifiedName(JavacDocElement parent)
  {
    StringBuilder buffer = new StringBuilder();
    while (present((short) 192))
    {
      buffer.append(getText());
      text(parent);
      if (curToken != 43)
      {
        break;
      }
      buffer.append(getText());
      text(parent);
    }
    return buffer.toString();
  }

  /**
   * Like memberReference without a parameter list, entered on a 192 or 47 token, with the
   * reference closed in finally.
   */
  private void fieldReference(JavacDocTag parent)
  {
    if (!present((short) 192, (short) 47))
      return;
    JavacDocReference reference =
            new JavacDocReference(parent, this.docLexer.getStartOffset());
    try
    {
      if (curToken == 192)
      {
        reference.refClassName = qualifiedName(reference);
      }
      if (present((short) 47))
      {
        text(reference);
        if (present((short) 192))
        {
          reference.refMemberName = getText();
          text(reference);
        }
      }
    }
    finally
    {
      pop(reference);
    }
  }

  /**
   * Returns true when the current token is a tag; every other path through the body returns false,
   * and the peek does not move docLexer.
   */
  private boolean scanBlockTag()
  {
    if (isTag(this.curToken))
      return true;

      this.docLookahead.setPosition(this.docLexer.getStartOffset());
      this.docLookahead.lex();
      boolean newline = false;

      int tk = this.docLookahead.lex();
      if (tk != 0)
      {
        if (isTag(tk))
          return newline;
        switch (tk)
        {
          case 194:
            break;
          case 193:
            newline = true;
            break;
          default: return false;
        }
        tk = this.docLookahead.lex();
      }

    return false;

  }

  private void inlineDescription(JavacDocInlineTag parent)
  {
    JavacDocDescription description =
            new JavacDocDescription(parent, this.docLexer.getStartOffset());
    try
    {
      // depth is declared outside the loop, so braces opened on one line still count on the next.
      int depth = 0;
      // Each pass builds one fragment that runs to a 193 token, the end of input, or a 70 token at
      // depth 0, which is left unconsumed. A line that starts with a tag ends the description, as
      // it ends the main description, and the tag is left for the block tag loop.
      while ((curToken != 0) && (curToken != 70))
      {
        optionalToken((short) 194);
        if (isTag(curToken))
          break;

        JavacDocTextFragment textFragment =
                new JavacDocTextFragment(description,
                this.docLexer.getStartOffset());
        try
        {
          // consume up to end of line or the closing brace of this tag, tracking nested braces
          scan:
          while (true)
          {
            switch (curToken)
            {
              case 0:
              case 193:
                break scan;
              case 49:
                depth++;
                break;
              // With depth 0, tokens 49, x, 70, 70 raise depth to 1, then the first 70 lowers it
              // back to 0 and is consumed, and the second 70 stops the scan and is left for the
              // caller's nextToken.
              case 70:
                if (depth-- == 0)
                  break scan;
                break;
            }
            skipToken();
          }
          optionalToken((short) 193);
        }
        finally
        {
          pop(textFragment);
        }
      }
    }
    finally
    {
      pop(description);
    }
  }

  /**
   * The description stops before the closing 70 token, which the caller consumes.
   */
  private void descriptiveInlineTag(JavacDocInlineTag parent)
  {
    tag(parent);
    inlineDescription(parent);
  }
}
