/*
 * Translates a VBScript program into a syntax tree whose nodes convert to JavaScript, by recursive
 * descent over a token stream with one token of lookahead. translate drives block, which loops
 * over statements; statement dispatches on the first token to the parsers for If, For, Do, While,
 * Select and Function blocks, or to declarations, assignments and calls. Expressions descend
 * through one method per VBScript precedence level, from Xor down to primary, and every operator
 * node is built by binary, which adds parentheses where JavaScript precedence would regroup the
 * operands. The parsing methods share the lookahead field current, filled lazily from the lexer by
 * current and cleared by consume. Built-in functions are mapped through three static tables and a
 * switch in function.
 */
package fendato.report.vbscript.parser;

import fendato.report.vbscript.parser.VBLexer.Token;
import fendato.util.Catalog;

import java.text.ParseException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * VBParser reads the tokens of a VBLexer and builds the syntax tree of the
 * script from the node classes of this package; convertToJS on the tree gives
 * the JavaScript. Operators keep the VBScript precedence: an operand that
 * JavaScript would bind differently is put in parentheses. A name followed by
 * arguments is a call when the lexer knows it as a function, and an array
 * element otherwise; a statement made of a name and arguments is a call.
 */
public class VBParser implements VBParserTokenTypes {

   /**
    * Creates a parser that reads its tokens from lexer.
    */
   public VBParser(VBLexer lexer) {
      // No token is read here; the first one is fetched when la or current is first called.
      this.lexer = lexer;
   }

   /**
    * Sets the lexer the tokens come from.
    */
   public void setLexerReference(VBLexer lexer) {
      // current is not cleared, so a token already read ahead from the former lexer is still the
      // next one returned.
      this.lexer = lexer;
   }

   /**
    * Parses the whole script.
    * @param args options of the translation; none are defined.
    * @return the root of the syntax tree.
    * @exception ParseException if the script has a syntax error; the message
    * gives its line.
    */
   public VBASTNode translate(String[] args) throws ParseException {
      // block adds each top-level statement straight into this root node.
      VBRootNode root = new VBRootNode(TRANSLATE, "Root");

      // With an empty end list, block only stops at EOF, which match then consumes.
      block(root, new int[0]);
      match(EOF);

      return root;
   }

   /**
    * Parses statements into parent up to a statement that starts with one of
    * the end tokens, or the end of the script.
    */
   private void block(VBRootNode parent, int[] ends) throws ParseException {
      while (true) {
         // la peeks without consuming, so an end token is left for the caller, which matches it
         // itself, for example WEND after a While body.
         int type = la();

         if (type == EOF) {
            return;
         }

         for (int i = 0; i < ends.length; i++) {
            if (type == ends[i]) {
               return;
            }
         }

         // Blank lines and colon separators between statements produce no nodes.
         if (type == EOL || type == COLON) {
            consume();
         }
         else if (type == SL_COMMENT) {
            // Comments between statements are kept as unsupported nodes carrying their text, while
            // endOfHeader drops a comment that ends a block's first line.
            parent.addChild(new VBUnsupportedNode(SL_COMMENT, consume().text));
         }
         else {
            // Each statement, block statements included, must be followed by a line end, a colon,
            // a comment or the end of the script, so End If x fails in endOfStatement.
            parent.addChild(statement());
            endOfStatement();
         }
      }
   }

   private void endOfStatement() throws ParseException {
      // A trailing comment is left unconsumed so that the next pass of block turns it into a node.
      int type = la();

      if (type == EOL || type == COLON) {
         consume();
      }
      else if (type != SL_COMMENT && type != EOF) {
         // current is the token just read by la, so the error names what follows the statement.
         throw error(current);
      }
   }

   /**
    * Ends the first line of a block statement, dropping a comment on it.
    */
   private void endOfHeader() throws ParseException {
      // After the optional comment a line end or colon is required; EOF is accepted without being
      // consumed, so the caller's later match reports the missing end keyword.
      if (la() == SL_COMMENT) {
         consume();
      }

      if (la() == EOL || la() == COLON) {
         consume();
      }
      else if (la() != EOF) {
         throw error(current);
      }
   }

   private boolean atEndOfStatement() throws ParseException {
      int type = la();

      // ELSE counts as an end so that the statements of a one line If stop before its Else, and
      // bare call arguments stop there too.
      return type == EOL || type == COLON || type == SL_COMMENT ||
         type == EOF || type == ELSE;
   }

   private VBRootNode statement() throws ParseException {
      // Keywords are tried first; anything else must be a built-in function, an assignment or a
      // call.
      switch (la()) {
         case DIM:
            consume();
            return declaration("var ");
         case PUBLIC:
         case PRIVATE:
            // Before Function or Sub, Public and Private leave no trace in the tree; otherwise
            // they declare like Dim.
            consume();

            if (la() == FUNCTION || la() == SUB) {
               return functionBlock();
            }

            return declaration("var ");
         case REDIM:
            consume();

            // arrays grow as they are written, so Preserve needs no code
            if (la() == PRESERVE) {
               consume();
               // The list is still parsed so its tokens are consumed, but its node is discarded
               // and an unsupported node with the text ReDim Preserve is returned instead.
               declaration("");
               return new VBUnsupportedNode(PRESERVE, "ReDim Preserve");
            }

            // With an empty prefix the list converts without var, so it reuses the names already
            // declared.
            return declaration("");
         case ERASE:
            consume();
            // Erase takes exactly one name; no list is parsed.
            return simple(new VBStatementNodeErase(ERASE, name().text));
         case EXECUTE:
            consume();
            VBStatementNodeExecute execute = new VBStatementNodeExecute();
            execute.addChild(expression());
            return simple(execute);
         case SET:
            consume();
            // target is true, so a name the lexer knows as a function stays a plain name that can
            // be assigned.
            VBRootNode target = reference(true);
            match(EQUAL);
            return simple(binary(ASSIGNMENT, "=", target, expression()));
         case CALL:
            consume();
            // Call takes its arguments only in parentheses, so bare is false.
            return call(reference(true), false);
         case EXIT:
            consume();
            // The word after Exit is consumed before it is checked, so the error points at that
            // word.
            Token what = consume();

            if (what.type != DO && what.type != FOR &&
               what.type != FUNCTION && what.type != SUB)
            {
               throw error(what);
            }

            return simple(new VBTerminalNodeExit(what.type));
         case RANDOMIZE:
            consume();

            // The optional seed is parsed only to consume its tokens; the node keeps just the
            // word.
            if (!atEndOfStatement()) {
               expression();
            }

            return new VBUnsupportedNode(RANDOMIZE, "Randomize");
         case IF:
            return ifBlock();
         case FOR:
            return forBlock();
         case DO:
            return doBlock();
         case WHILE:
            consume();
            // While ... Wend builds the same node type as Do While ... Loop.
            VBStatementNodeWhileBlock loop = new VBStatementNodeWhileBlock();
            loop.addChild(expression());
            endOfHeader();
            block(loop, new int[] {WEND});
            match(WEND);
            loop.addChild(new VBTerminalNodeCloseBlock(WEND));
            return loop;
         case SELECT:
            return selectBlock();
         case FUNCTION:
         case SUB:
            return functionBlock();
         default:
            break;
      }

      // A built-in used as a statement may take bare arguments, so the rest of the statement is
      // read as its argument list.
      if (isFunction(la())) {
         return simple(function(true));
      }

      // Only a name may start an assignment or a call; any other token is a syntax error here.
      if (la() != OBJ_NAME && la() != VALID_FUNC) {
         throw error(current);
      }

      VBRootNode target = reference(true);

      // With no = after the reference the statement is a call, for example MySub 1, 2 or obj.Run.
      if (la() == EQUAL) {
         consume();
         return simple(binary(ASSIGNMENT, "=", target, expression()));
      }

      return call(target, true);
   }

   /**
    * Wraps a statement that is not a block so that it ends with a semicolon
    * and a new line; the next statement may start with a parenthesis.
    */
   private VBRootNode simple(VBRootNode node) {
      VBStatementNode statement = new VBStatementNode();

      statement.type = STATEMENT;
      statement.addChild(node);
      // Block statements are returned without this wrapper, so only simple statements get the
      // semicolon node.
      statement.addChild(new VBTerminalNode(SEMI, ";"));
      statement.addChild(new VBTerminalNodeEOL());

      return statement;
   }

   /**
    * A Dim, Public, Private or ReDim list. The prefix is "var " or empty.
    */
   private VBRootNode declaration(String prefix) throws ParseException {
      VBRootNode node = new VBDeclarationNode(prefix);

      // At least one name is required and each comma adds another; consume() != null is always
      // true because la has just read that token, so the condition only serves to eat the comma.
      do {
         Token name = name();

         // Dim a(10) gives an array element whose children are the size arguments;
         // VBDeclarationNode's declaring flag decides how it converts.
         if (la() == OPEN_PAREN) {
            node.addChild(
               addAll(new VBObjectReferenceNode(ARRAY_ELEMENT, name.text),
                      arguments()));
         }
         else {
            node.addChild(new VBObjectReferenceNode(NON_ARRAY_ELEMENT, name.text));
         }
      }
      while (la() == COMMA && consume() != null);

      return simple(node);
   }

   /**
    * A statement that calls target. Bare arguments, without parentheses,
    * may follow a target that has no arguments yet.
    */
   private VBRootNode call(VBRootNode target, boolean bare)
      throws ParseException
   {
      // reference nests earlier members on the left, so for a dotted target the last member is the
      // DOT node's second child; a.b.c gives DOT(DOT(a, b), c) and last is c.
      VBRootNode last = target.getType() == DOT ?
         (VBRootNode) target.getChildren().elementAt(1) : target;

      // A known function, or a name with empty parentheses, is already a function node, so it
      // becomes the statement as is.
      if (last instanceof VBFunctionNode) {
         return simple(target);
      }

      // A bare name takes bare arguments up to the end of the statement; with bare false the list
      // stays empty.
      if (last.getType() == NON_ARRAY_ELEMENT) {
         Vector args = new Vector();

         while (bare && !atEndOfStatement()) {
            // argument yields BLANK_OPTIONAL for a skipped argument, so MySub 1, , 3 keeps three
            // arguments.
            args.addElement(argument());

            if (la() != COMMA) {
               break;
            }

            consume();
         }

         // For a plain name, MySub 1, 2 gives a CALL node named MySub holding an argument list of
         // 1 and 2.
         if (last == target) {
            VBStatementNodeCall call =
               new VBStatementNodeCall(CALL, last.getValue());
            call.addChild(addAll(new VBStatementNodeArgList(), args));
            return simple(call);
         }

         // For a dotted target the last member is replaced by an array element holding the
         // arguments, so obj.Run 1 ends up shaped like obj.Run(1).
         last = addAll(new VBObjectReferenceNode(ARRAY_ELEMENT, last.getValue()),
                       args);
         target.getChildren().setElementAt(last, 1);
      }

      // the array element that ends the target converts as a call
      VBStatementNodeCall call = new VBStatementNodeCall(JAVACALL, "");
      call.addChild(target);

      return simple(call);
   }

   private VBRootNode ifBlock() throws ParseException {
      // The condition is parsed before Then, so the one line and block forms share it.
      match(IF);
      VBRootNode condition = expression();
      match(THEN);

      if (la() != EOL && la() != SL_COMMENT) {
         // all on one line: If a Then b [Else c]
         VBStatementNodeIfElseLine line = new VBStatementNodeIfElseLine();
         // The one line form returns without endOfHeader; the line end after it is checked by
         // endOfStatement in block.
         line.addChild(condition);
         line.addChild(lineStatements());

         // lineStatements stops at Else because atEndOfStatement treats ELSE as an end.
         if (la() == ELSE) {
            consume();
            VBStatementNodeElse otherwise = new VBStatementNodeElse();
            otherwise.addChild(lineStatements());
            line.addChild(otherwise);
         }

         return line;
      }

      endOfHeader();
      VBStatementNodeIfElseBlock node = new VBStatementNodeIfElseBlock();
      // One end list serves the Then and ElseIf bodies: each stops at the next ElseIf, Else or
      // End, and the code below decides which came.
      int[] ends = {ELSEIF, ELSE, END};

      node.addChild(condition);
      block(node, ends);
      // Each branch gets its own closing node, typed IF, at the end of its children.
      node.addChild(new VBTerminalNodeCloseBlock(IF));

      while (la() == ELSEIF) {
         consume();
         VBStatementNodeElseIf elseIf = new VBStatementNodeElseIf();
         elseIf.addChild(expression());
         match(THEN);
         endOfHeader();
         block(elseIf, ends);
         elseIf.addChild(new VBTerminalNodeCloseBlock(IF));
         node.addChild(elseIf);
      }

      if (la() == ELSE) {
         consume();
         endOfHeader();
         VBStatementNodeElse otherwise = new VBStatementNodeElse();
         // Only END ends the Else body.
         block(otherwise, new int[] {END});
         otherwise.addChild(new VBTerminalNodeCloseBlock(IF));
         node.addChild(otherwise);
      }

      // End If is two tokens; both must follow.
      match(END);
      match(IF);

      return node;
   }

   /**
    * The statements of a one line If, separated by colons.
    */
   private VBRootNode lineStatements() throws ParseException {
      VBStatementNodeIfElseLineSubBlock node =
         new VBStatementNodeIfElseLineSubBlock();

      // At least one statement is required after Then or Else.
      node.addChild(statement());

      while (la() == COLON) {
         consume();

         // A colon at the end of the line, or just before Else, ends the list without another
         // statement.
         if (atEndOfStatement()) {
            break;
         }

         node.addChild(statement());
      }

      return node;
   }

   private VBRootNode forBlock() throws ParseException {
      match(FOR);

      // For Each takes a plain name as its variable, then In and the collection expression.
      if (la() == EACH) {
         consume();
         VBStatementNodeForEachBlock node = new VBStatementNodeForEachBlock();
         node.addChild(new VBObjectReferenceNode(NON_ARRAY_ELEMENT, name().text));
         match(IN);
         node.addChild(expression());
         endOfHeader();
         block(node, new int[] {NEXT});
         // Next is matched here because block leaves its end token to the caller.
         endOfFor();
         return node;
      }

      VBStatementNodeForNextBlock node = new VBStatementNodeForNextBlock();
      // The counter must be a plain name; start, end and the optional step follow in that order as
      // children.
      node.addChild(new VBObjectReferenceNode(NON_ARRAY_ELEMENT, name().text));
      match(EQUAL);
      node.addChild(expression());
      match(TO);
      node.addChild(expression());

      if (la() == STEP) {
         consume();
         VBStatementNodeStep step = new VBStatementNodeStep();
         step.addChild(expression());
         node.addChild(step);
      }

      endOfHeader();
      // Unlike For Each, this node gets an EOL node between its header children and its body.
      node.addChild(new VBTerminalNodeEOL());
      block(node, new int[] {NEXT});
      endOfFor();

      return node;
   }

   private void endOfFor() throws ParseException {
      match(NEXT);

      // A name after Next is consumed but not compared with the loop variable.
      if (la() == OBJ_NAME || la() == VALID_FUNC) {
         consume();
      }
   }

   /**
    * Do loops. A condition after Do is tested before each pass and one after
    * Loop after each pass; without a condition the loop runs until an Exit.
    */
   private VBRootNode doBlock() throws ParseException {
      match(DO);

      // A pre-test condition: Do Until c becomes a while loop over the negated condition, Do While
      // c over c itself.
      if (la() == WHILE || la() == UNTIL) {
         Token test = consume();
         VBStatementNodeWhileBlock node = new VBStatementNodeWhileBlock();
         VBRootNode condition = expression();

         node.addChild(test.type == UNTIL ? not(condition) : condition);
         endOfHeader();
         block(node, new int[] {LOOP});
         match(LOOP);
         node.addChild(new VBTerminalNodeCloseBlock(DO));

         return node;
      }

      endOfHeader();
      // Without a pre-test the body is parsed into a temporary node first, since the loop's form
      // is known only after Loop.
      VBStatementNode body = new VBStatementNode();
      block(body, new int[] {LOOP});
      match(LOOP);

      if (la() == WHILE || la() == UNTIL) {
         // Post-test: the While or Until token type is kept in the test node, which comes first,
         // followed by the body statements; no negation is done here.
         VBStatementNodeDoLoopBlock node = new VBStatementNodeDoLoopBlock();
         VBStatementNodeWhileUntil test =
            new VBStatementNodeWhileUntil(consume().type);

         test.addChild(expression());
         node.addChild(test);
         addAll(node, body.getChildren());

         // Only this loop form is wrapped by simple.
         return simple(node);
      }

      // With no condition at either end the loop is a while over the literal true.
      VBStatementNodeWhileBlock node = new VBStatementNodeWhileBlock();
      node.addChild(new VBTerminalNodeBoolean(BOOL, "true"));
      addAll(node, body.getChildren());
      node.addChild(new VBTerminalNodeCloseBlock(DO));

      return node;
   }

   private VBRootNode selectBlock() throws ParseException {
      match(SELECT);
      // Select and Case are two tokens; the tested expression follows.
      match(CASE);
      VBStatementNodeSelectBlock node = new VBStatementNodeSelectBlock();
      int[] ends = {CASE, END};

      node.addChild(expression());
      endOfHeader();

      // Blank lines, colons and comments before the first Case are skipped; such comments give no
      // node.
      while (la() == EOL || la() == COLON || la() == SL_COMMENT) {
         consume();
      }

      while (la() == CASE) {
         consume();

         // Case Else has its own node; its body stops at the next Case or End like any other.
         if (la() == ELSE) {
            consume();
            endOfHeader();
            VBStatementNodeCaseElseSubBlock other =
               new VBStatementNodeCaseElseSubBlock();
            block(other, ends);
            node.addChild(other);
            continue;
         }

         VBStatementNodeCaseSubBlock sub = new VBStatementNodeCaseSubBlock();

         // the values, then a line end, then the body
         do {
            // Case 1, 2, 3 adds each value as a child ahead of the body; at least one value is
            // required.
            sub.addChild(expression());
         }
         while (la() == COMMA && consume() != null);

         endOfHeader();
         sub.addChild(new VBTerminalNodeEOL());
         block(sub, ends);
         // Each Case body ends with a closing node typed CASE.
         sub.addChild(new VBTerminalNodeCloseBlock(CASE));
         node.addChild(sub);
      }

      // End Select must follow the last Case.
      match(END);
      match(SELECT);

      return node;
   }

   /**
    * A Function or a Sub. The name assigned in a Function is its result.
    */
   private VBRootNode functionBlock() throws ParseException {
      // kind is the Function or Sub token, reused below so that a Function must end with End
      // Function and a Sub with End Sub.
      Token kind = consume();
      VBStatementNodeFunctionBlock node =
         new VBStatementNodeFunctionBlock(name().text);
      VBStatementNodeArgList params = new VBStatementNodeArgList();

      if (la() == OPEN_PAREN) {
         consume();

         // Empty parentheses skip the loop; a ByVal or ByRef before a parameter is consumed and
         // leaves no node.
         while (la() != CLOSE_PAREN) {
            if (la() == BYVAL || la() == BYREF) {
               consume();
            }

            params.addChild(
               new VBObjectReferenceNode(NON_ARRAY_ELEMENT, name().text));

            // an array parameter: name()
            if (la() == OPEN_PAREN) {
               consume();
               match(CLOSE_PAREN);
            }

            // No comma means the list is over; the match below then requires the closing
            // parenthesis.
            if (la() != COMMA) {
               break;
            }

            consume();
         }

         match(CLOSE_PAREN);
      }

      endOfHeader();
      // The parameter list is the first child, ahead of the body.
      node.addChild(params);
      block(node, new int[] {END});
      match(END);
      match(kind.type);
      node.addChild(new VBTerminalNodeCloseBlock(kind.type));

      return node;
   }

   /**
    * A name to declare or assign.
    */
   private Token name() throws ParseException {
      // VALID_FUNC is accepted too, so a name the lexer knows as a function can still be declared
      // or assigned.
      if (la() != OBJ_NAME && la() != VALID_FUNC) {
         throw error(current);
      }

      return consume();
   }

   private VBRootNode expression() throws ParseException {
      // Xor is the loosest level, then Or, And, Not, comparisons, &, + and -, Mod, \, * and /,
      // unary minus and ^; each level reads its operands from the next tighter one.
      VBRootNode left = orExpression();

      // Loops like this make each binary level left-associative: a Xor b Xor c groups as (a Xor b)
      // Xor c.
      while (la() == LXOR) {
         consume();
         left = binary(LXOR, "Xor", left, orExpression());
      }

      return left;
   }

   private VBRootNode orExpression() throws ParseException {
      VBRootNode left = andExpression();

      while (la() == LOR) {
         consume();
         left = binary(LOR, "Or", left, andExpression());
      }

      return left;
   }

   private VBRootNode andExpression() throws ParseException {
      VBRootNode left = notExpression();

      while (la() == LAND) {
         consume();
         left = binary(LAND, "And", left, notExpression());
      }

      return left;
   }

   private VBRootNode notExpression() throws ParseException {
      // Not applies to a whole comparison, so Not a = b negates a = b; Not Not a nests two
      // negations.
      if (la() == LNOT) {
         consume();
         return not(notExpression());
      }

      return comparison();
   }

   private VBRootNode comparison() throws ParseException {
      VBRootNode left = concatenation();

      while (true) {
         int type = la();

         // Comparisons chain left to right, so a < b = c compares the result of a < b with c.
         if (type != EQUAL && type != NOT_EQUAL && type != LT && type != GT &&
            type != LTE && type != GTE && type != COMP_OP)
         {
            return left;
         }

         // Is compares references, which == does in JavaScript
         String op = consume().text;

         // Other comparisons keep their token text, which precedence checks for = and <>.
         left = binary(COMP_OP, type == COMP_OP ? "==" : op, left,
                       concatenation());
      }
   }

   private VBRootNode concatenation() throws ParseException {
      VBRootNode left = addition();

      // & joins strings: "" + 1 + 2 is "12" where 1 + 2 is 3
      if (la() == CONCAT && left.getType() != QUOTED_STRING) {
         // Only the first operand is checked: "a" & 1 needs nothing, but 1 & 2 becomes ("" & 1) &
         // 2, so the JavaScript adds strings.
         left = binary(CONCAT_OP, "&", new VBTerminalNode(QUOTED_STRING, "\"\""),
                       left);
      }

      while (la() == CONCAT) {
         consume();
         left = binary(CONCAT_OP, "&", left, addition());
      }

      return left;
   }

   private VBRootNode addition() throws ParseException {
      VBRootNode left = modulus();

      // + and - share one level and keep their token text as the operator.
      while (la() == PLUS || la() == MINUS) {
         String op = consume().text;
         left = binary(ADD_OP, op, left, modulus());
      }

      return left;
   }

   private VBRootNode modulus() throws ParseException {
      VBRootNode left = integerDivision();

      while (la() == MOD) {
         consume();
         // Mod binds less tightly than \ and *, so a Mod b * c builds % over a and b * c, and
         // binary parenthesizes that right operand because both have precedence 14.
         left = binary(MULT_OP, "%", left, integerDivision());
      }

      return left;
   }

   /**
    * a \ b divides and drops the fraction.
    */
   private VBRootNode integerDivision() throws ParseException {
      VBRootNode left = multiplication();

      // The lexer gives / and \ the same DIV type, so the text tells them apart; / is left for
      // multiplication.
      while (la() == DIV && current.text.equals("\\")) {
         consume();
         // 7 \ 2 becomes parseInt over 7 / 2, which gives 3; the result is a function node, so as
         // an operand it never needs parentheses.
         VBRootNode quotient = new VBFunctionNodeOther(VALID_FUNC, "parseInt");
         quotient.addChild(binary(MULT_OP, "/", left, multiplication()));
         left = quotient;
      }

      return left;
   }

   private VBRootNode multiplication() throws ParseException {
      VBRootNode left = negation();

      // * and / are left-associative: a / b * c groups as (a / b) * c with no parentheses, since
      // the left operand's precedence equals this one.
      while (la() == MUL || (la() == DIV && current.text.equals("/"))) {
         String op = consume().text;
         left = binary(MULT_OP, op, left, negation());
      }

      return left;
   }

   /**
    * Negation binds less tightly than ^, so -2 ^ 2 is -4.
    */
   private VBRootNode negation() throws ParseException {
      // Unary minus recurses on itself, so - - a works, and only then reads power, so -2 ^ 2
      // builds minus over 2 ^ 2.
      if (la() == MINUS) {
         consume();
         VBRootNode node = new VBUnaryOperatorNode(UNARY_OP, "-");
         node.addChild(negation());
         return node;
      }

      if (la() == PLUS) {
         consume();
         // A unary plus produces no node.
         return negation();
      }

      return power();
   }

   private VBRootNode power() throws ParseException {
      VBRootNode left = primary();

      while (la() == EXPONENT) {
         consume();
         // ^ is left-associative: 2 ^ 3 ^ 2 is (2 ^ 3) ^ 2. The right operand comes from exponent,
         // which allows a minus sign there.
         left = binary(EXPONENT, "^", left, exponent());
      }

      return left;
   }

   /**
    * The right operand of ^, which may be negated: 2 ^ -1.
    */
   private VBRootNode exponent() throws ParseException {
      // Minus here applies only to the primary, since the loop in power handles any further ^.
      if (la() == MINUS) {
         consume();
         VBRootNode node = new VBUnaryOperatorNode(UNARY_OP, "-");
         node.addChild(exponent());
         return node;
      }

      return primary();
   }

   private VBRootNode primary() throws ParseException {
      // The token is only peeked; each case consumes it itself, and names are consumed by
      // reference.
      Token token = current();

      switch (token.type) {
         case NUM:
         case FLOAT_NUM:
         case EXP_NUM:
         case QUOTED_STRING:
            consume();
            return new VBTerminalNode(token.type, token.text);
         case HEX_NUM:
         case OCT_NUM:
            consume();
            // Hex and octal literals get their own node type for conversion.
            return new VBTerminalNodeHexNum(token.type, token.text);
         case BOOL:
            consume();
            return new VBTerminalNodeBoolean(BOOL, token.text);
         case NOTHING:
         case TRISTATE_CONSTANT:
         case COLOR_CONSTANT:
         case DATE_TIME_CONSTANT:
         case DATE_FORMAT_CONSTANT:
         case STRING_CONSTANT:
            consume();
            return new VBTerminalNodeConstant(token.type, token.text);
         case OPEN_PAREN:
            consume();
            // A parenthesized expression restarts at the loosest level and keeps its parentheses
            // through nest.
            VBRootNode inner = expression();
            match(CLOSE_PAREN);
            return nest(inner);
         case OBJ_NAME:
         case VALID_FUNC:
            return reference(false);
         default:
            break;
      }

      // Built-in function tokens are ranges of types, tested by isFunction.
      if (isFunction(token.type)) {
         return function(false);
      }

      // Any other token, such as an operator or EOL where an operand belongs, is a syntax error
      // naming it.
      throw error(token);
   }

   /**
    * A name and its members: a.b(1).c. In an expression a known function
    * without arguments is called; as a statement target it is a plain name.
    */
   private VBRootNode reference(boolean target) throws ParseException {
      // Each member is nested to the left, so a.b.c builds DOT(DOT(a, b), c).
      VBRootNode node = element(consume(), target);

      while (la() == DOT) {
         consume();
         Token member = consume();

         // A member must start with a letter; a.1 is an error at the 1.
         if (member.text.length() == 0 ||
            !Character.isLetter(member.text.charAt(0)))
         {
            throw error(member);
         }

         VBRootNode dot = new VBOperatorNode(DOT, ".");
         dot.addChild(node);
         dot.addChild(element(member, target));
         node = dot;
      }

      return node;
   }

   private VBRootNode element(Token name, boolean target)
      throws ParseException
   {
      boolean function = name.type == VALID_FUNC;

      if (la() == OPEN_PAREN) {
         // Parentheses make a call when the name is a known function or the list is empty, and an
         // array element otherwise: x(1) with x unknown is an element of x, while x() is a call.
         Vector args = arguments();

         // an array element needs an index, so name() is a call
         return addAll(function || args.size() == 0 ?
            (VBRootNode) new VBFunctionNodeOther(VALID_FUNC, name.text) :
            new VBObjectReferenceNode(ARRAY_ELEMENT, name.text), args);
      }

      // A known function without parentheses is called when it appears in an expression but kept
      // as a name when it is a target, so F = 1 inside Function F assigns the result.
      if (function && !target) {
         return new VBFunctionNodeOther(VALID_FUNC, name.text);
      }

      return new VBObjectReferenceNode(NON_ARRAY_ELEMENT, name.text);
   }

   /**
    * A parenthesized argument list; an argument left out is BLANK_OPTIONAL.
    */
   private Vector arguments() throws ParseException {
      Vector args = new Vector();

      match(OPEN_PAREN);

      // Empty parentheses give an empty list, which element treats as a call.
      if (la() == CLOSE_PAREN) {
         consume();
         return args;
      }

      // A comma with nothing before it, as in f(, 2), gives a blank first argument.
      do {
         args.addElement(argument());
      }
      while (la() == COMMA && consume() != null);

      match(CLOSE_PAREN);

      return args;
   }

   private VBRootNode argument() throws ParseException {
      // Nothing between commas, or before the closing parenthesis, is an omitted argument that
      // converts to undefined.
      if (la() == COMMA || la() == CLOSE_PAREN) {
         return new VBTerminalNode(BLANK_OPTIONAL, "undefined");
      }

      return expression();
   }

   private static boolean isFunction(int type) {
      // The test relies on the order of the constants in VBParserTokenTypes: two ranges of
      // function tokens, minus two other types that fall inside the first range.
      return (type >= BOOL_FUNC_CBOOL && type <= DER_FUNC_LOGN &&
              type != TIME_INTERVAL_STRING && type != NUM) ||
         (type >= DATE_FUNC_NOW && type <= INT_FUNC_FIX);
   }

   /**
    * A call of a built-in function. Now, Date, Time, Rnd and GetLocale may go
    * without parentheses; so may the arguments of a call that is a statement.
    */
   private VBRootNode function(boolean statement) throws ParseException {
      // args stay empty when there are no parentheses and the call is inside an expression.
      Token token = consume();
      Vector args = new Vector();

      if (la() == OPEN_PAREN) {
         args = arguments();
      }
      else if (statement) {
         // Bare arguments are read only for a statement, up to its end.
         while (!atEndOfStatement()) {
            args.addElement(argument());

            if (la() != COMMA) {
               break;
            }

            consume();
         }
      }

      // A built-in missing from minArgs needs one argument; Left with one argument fails because
      // its minimum is two, while Now needs none.
      Integer min = (Integer) minArgs.get(new Integer(token.type));

      if (args.size() < (min == null ? 1 : min.intValue())) {
         throw VBLexer.syntaxError(token.line, token.offset,
            Catalog.getString("wrong number of arguments") + ": " + token.text);
      }

      // arg is null only when there are no arguments, which the minimum allows only for the
      // zero-argument built-ins, and their cases below do not read arg.
      VBRootNode arg = args.size() > 0 ? (VBRootNode) args.elementAt(0) : null;
      String js = (String) jsNames.get(new Integer(token.type));

      // Built-ins in jsNames become a direct call of the named JavaScript function with the
      // arguments unchanged; FLOAT_FUNC_CDBL, for one, becomes parseFloat over its arguments.
      if (js != null) {
         return addAll(new VBFunctionNodeDirectTranslation(token.type, js), args);
      }

      // Every token from DER_FUNC_SEC to DER_FUNC_LOGN shares one node class that receives the
      // token type.
      if (token.type >= DER_FUNC_SEC && token.type <= DER_FUNC_LOGN) {
         return addAll(new VBFunctionNodeDerivedMath(token.type), args);
      }

      switch (token.type) {
         case BOOL_FUNC_ISARRAY:
            return addAll(new VBFunctionNodeIsArray(), args);
         case BOOL_FUNC_ISDATE:
            return addAll(new VBFunctionNodeIsDate(), args);
         case BOOL_FUNC_ISEMPTY:
            return addAll(new VBFunctionNodeIsEmpty(), args);
         case BOOL_FUNC_ISNULL:
            return addAll(new VBFunctionNodeIsNull(), args);
         case BOOL_FUNC_ISNUMERIC:
            return addAll(new VBFunctionNodeIsNumeric(), args);
         case FLOAT_FUNC_COS:
         case FLOAT_FUNC_SIN:
         case FLOAT_FUNC_TAN:
            return addAll(new VBFunctionNodeTrig(token.type, token.text), args);
         case FLOAT_FUNC_EXP:
            return addAll(new VBFunctionNodeExp(), args);
         case FLOAT_FUNC_LOG:
            return addAll(new VBFunctionNodeLog(), args);
         case FLOAT_FUNC_RND:
            return addAll(new VBFunctionNodeRnd(token.type, token.text), args);
         case FLOAT_FUNC_ROUND:
            return addAll(new VBFunctionNodeRound(token.type, token.text), args);
         case FLOAT_FUNC_SQR:
            return addAll(new VBFunctionNodeSqr(token.type, token.text), args);
         case INT_FUNC_INSTR:
            return addAll(new VBFunctionNodeInstr(), args);
         case INT_FUNC_INSTR_REV:
            return addAll(new VBFunctionNodeInstr(true), args);
         case INT_FUNC_INT:
            return addAll(new VBFunctionNodeInt(), args);
         case INT_FUNC_LEN:
            return addAll(new VBFunctionNodeLen(), args);
         case INT_FUNC_RGB:
            return addAll(new VBFunctionNodeRGB(token.type, token.text), args);
         case INT_FUNC_SGN:
            return addAll(new VBFunctionNodeSgn(token.type, token.text), args);
         case LOG_FUNC_WRITE:
         case LOG_FUNC_WRITELINE:
            return addAll(new VBFunctionNodeWrite(token.type, token.text), args);
         case STR_FUNC_ESCAPE:
         case STR_FUNC_UNESCAPE:
            return addAll(new VBFunctionNodeEscape(token.type, token.text), args);
         case STR_FUNC_FORMAT_CUR:
         case STR_FUNC_FORMAT_NUM:
         case STR_FUNC_FORMAT_PERCENT:
            return addAll(new VBFunctionNodeFormatNumber(token.type), args);
         case STR_FUNC_FORMAT_DATE_TIME:
            return addAll(new VBFunctionNodeFormatDate(), args);
         case STR_FUNC_HEX:
            return addAll(new VBFunctionNodeOctHex(token.type, "16"), args);
         case STR_FUNC_OCT:
            return addAll(new VBFunctionNodeOctHex(token.type, "8"), args);
         case STR_FUNC_LEFT:
            return addAll(new VBFunctionNodeLeft(), args);
         case STR_FUNC_MID:
            return addAll(new VBFunctionNodeMid(), args);
         case STR_FUNC_RIGHT:
            return addAll(new VBFunctionNodeRight(token.type, token.text), args);
         case STR_FUNC_REPLACE:
            return addAll(new VBFunctionNodeReplace(token.type, token.text), args);
         case STR_FUNC_SPLIT:
            return addAll(new VBFunctionNodeSplit(token.type, token.text), args);
         case STR_FUNC_STR_COMP:
            return addAll(new VBFunctionNodeStrComp(token.type, token.text), args);
         case STR_FUNC_TRIM:
            return addAll(new VBFunctionNodeTrim(token.type, token.text), args);
         case DATE_FUNC_DATE:
         case DATE_FUNC_NOW:
         case DATE_FUNC_TIME:
            // These three take no children; any arguments given are not added.
            return new VBFunctionNodeNow(token.type, token.text);
         case DATE_FUNC_TIME_SERIAL:
            return addAll(new VBFunctionNodeTimeSerial(token.type, token.text), args);
         case DATE_FUNC_TIME_VALUE:
            return addAll(new VBFunctionNodeTimeValue(token.type, token.text), args);
         case OBJ_ID_FUNC_GET_LOCALE:
            return new VBFunctionNodeGetLocale();
         case OBJ_PIC_FUNC_LOAD_PICTURE:
            return addAll(new VBFunctionNodeLoadPicture(), args);
         case INT_FUNC_LBOUND:
            // arrays start at 0
            return new VBTerminalNode(NUM, "0");
         // UBound of a builds the length member of the nested argument minus 1, itself nested so
         // it can be used as any operand.
         case INT_FUNC_UBOUND:
            // (a).length - 1
            return nest(binary(ADD_OP, "-",
               member(nest(arg), new VBObjectReferenceNode(NON_ARRAY_ELEMENT, "length")),
               new VBTerminalNode(NUM, "1")));
         case INT_FUNC_ASC:
            // Asc(s) becomes (s).charCodeAt(0), a member call on the nested argument.
            VBRootNode code = new VBFunctionNodeOther(token.type, "charCodeAt");
            code.addChild(new VBTerminalNode(NUM, "0"));
            return member(nest(arg), code);
         case STR_FUNC_LCASE:
            // LCase and UCase likewise become member calls on the nested argument.
            return member(nest(arg),
               new VBFunctionNodeOther(token.type, "toLowerCase"));
         case STR_FUNC_UCASE:
            return member(nest(arg),
               new VBFunctionNodeOther(token.type, "toUpperCase"));
         case DATE_FUNC_DATE_SERIAL:
            // JavaScript months start at 0
            VBRootNode date = new VBFunctionNodeOther(token.type, "new Date");
            date.addChild(arg);
            // The month argument gets - 1, so a month of 3 passes 2; the minimum of three in
            // minArgs ensures elementAt(2) exists.
            date.addChild(binary(ADD_OP, "-", (VBRootNode) args.elementAt(1),
                                 new VBTerminalNode(NUM, "1")));
            date.addChild((VBRootNode) args.elementAt(2));
            return date;
         case MONTH:
            // datePart counts months from 0, Month from 1
            return nest(binary(ADD_OP, "+", datePart(token, "m", arg),
                               new VBTerminalNode(NUM, "1")));
         default:
            // The remaining date tokens look up their datePart code in dateParts.
            return datePart(token, (String) dateParts.get(new Integer(token.type)),
                            arg);
      }
   }

   /**
    * Year, Day, Hour, Minute and Second through the engine's datePart.
    */
   private VBRootNode datePart(Token token, String part, VBRootNode arg) {
      // Year gives datePart("yyyy", d): the code is quoted into a string literal ahead of the date
      // argument.
      VBRootNode node = new VBFunctionNodeOther(token.type, "datePart");

      node.addChild(new VBTerminalNode(QUOTED_STRING, "\"" + part + "\""));
      node.addChild(arg);

      return node;
   }

   /**
    * Builds an operator node. An operand whose operator JavaScript binds less
    * tightly than this one, or as tightly on the right, is parenthesized, so
    * the JavaScript groups as the VBScript did.
    */
   private VBRootNode binary(int type, String op, VBRootNode left,
                             VBRootNode right)
   {
      VBOperatorNode node = new VBOperatorNode(type, op);
      // precedence reads only the node's type and text, so it works before children are added.
      int precedence = precedence(node);
      // assignments and the arguments of Math.pow need no parentheses
      boolean infix = type != ASSIGNMENT && type != EXPONENT;

      // A left operand is parenthesized only when it binds looser, which keeps left-associative
      // chains flat; a right one also at equal precedence. "x" & a + b builds & over "x" and a +
      // b; both are 13, so the right side is nested and stays a numeric sum.
      node.addChild(infix && precedence(left) < precedence ? nest(left) : left);
      node.addChild(infix && precedence(right) <= precedence ? nest(right) : right);

      return node;
   }

   /**
    * The JavaScript precedence of the operator a node converts to; calls,
    * names, literals, Math.pow and member access bind tightest.
    */
   private static int precedence(VBRootNode node) {
      if (!(node instanceof VBOperatorNode)) {
         return 20;
      }

      switch (node.getType()) {
         case MULT_OP:
            return 14;
         case ADD_OP:
         case CONCAT_OP:
            return 13;
         case COMP_OP:
            String op = node.getValue();
            // Equality, including == from Is, sits below the relational operators as in
            // JavaScript; DOT and any other operator type fall to the default 20, and only the
            // order of these numbers matters to binary.
            return op.equals("=") || op.equals("<>") || op.equals("==") ? 10 : 11;
         case LXOR:
            return 7;
         case LAND:
            return 5;
         case LOR:
            return 4;
         default:
            return 20;
      }
   }

   private static VBRootNode nest(VBRootNode node) {
      // The node holds the expression followed by a ) terminal; it serves for grouping in binary
      // and for member access on an argument in function.
      VBRootNode nested = new VBNestedExpressionNode();

      nested.addChild(node);
      nested.addChild(new VBTerminalNode(CLOSE_PAREN, ")"));

      return nested;
   }

   private static VBRootNode not(VBRootNode node) {
      // Used for Not and for Do Until; the operand gets no parentheses here.
      VBRootNode not = new VBUnaryOperatorNode(LNOT, "!");

      not.addChild(node);

      return not;
   }

   private static VBRootNode member(VBRootNode object, VBRootNode member) {
      // Builds the same DOT shape that reference builds for parsed dots.
      VBRootNode dot = new VBOperatorNode(DOT, ".");

      dot.addChild(object);
      dot.addChild(member);

      return dot;
   }

   private static VBRootNode addAll(VBRootNode node, Vector children) {
      // Children keep their order, so argument positions match the call.
      for (int i = 0; i < children.size(); i++) {
         node.addChild((VBASTNode) children.elementAt(i));
      }

      return node;
   }

   private Token current() throws ParseException {
      // A null current means the last token was consumed; the next one is read only now.
      if (current == null) {
         current = lexer.nextToken();
      }

      return current;
   }

   private int la() throws ParseException {
      return current().type;
   }

   private Token consume() throws ParseException {
      Token token = current();

      // Clearing current makes the next la or current read a new token.
      current = null;

      return token;
   }

   private Token match(int type) throws ParseException {
      // On a mismatch the error reports the token actually found.
      if (la() != type) {
         throw error(current);
      }

      return consume();
   }

   private static ParseException error(Token token) {
      // EOL and EOF are described in words, other tokens by their quoted text; the wording comes
      // from Catalog.getString.
      String found = token.type == EOL ? Catalog.getString("end of line") :
         (token.type == EOF ? Catalog.getString("end of script") :
          "\"" + token.text + "\"");

      // The line and offset come from the token, so the error points at it.
      return VBLexer.syntaxError(token.line, token.offset,
         Catalog.getString("unexpected") + " " + found);
   }

   /**
    * A Dim or ReDim list. While it converts, the shared declaring flag makes
    * each array element a new Array of the given size.
    */
   static class VBDeclarationNode extends VBStatementNode {
      VBDeclarationNode(String prefix) {
         type = DECLARATION;
         value = prefix;
      }

      /**
       * The prefix comes once, then every name or array is joined with ", ", so Dim a, b gives var
       * followed by a, b.
       */
      public String convertToJS() {
         String jsCode = value;

         // The flag is set only while the children convert, so array elements elsewhere convert as
         // ordinary references.
         setDeclaring(true);

         for (int i = 0; i < children.size(); i++) {
            if (i > 0) {
               jsCode += ", ";
            }

            jsCode += ((VBASTNode) children.elementAt(i)).convertToJS();
         }

         setDeclaring(false);

         return jsCode;
      }
   }

   private VBLexer lexer;
   /**
    * The one-token lookahead: null until a token is read and after each consume.
    */
   private Token current;

   // the JavaScript functions that built-ins call with their arguments as is
   private static Hashtable jsNames = new Hashtable();
   // the fewest arguments of built-ins that need other than one
   private static Hashtable minArgs = new Hashtable();
   // the datePart codes of Year, Day, Hour, Minute and Second
   private static Hashtable dateParts = new Hashtable();

   private static void put(Hashtable table, int type, Object value) {
      // Keys are Integer token types, matching the lookups in function.
      table.put(new Integer(type), value);
   }

   static {
      // Several tokens share one JavaScript function; FLOAT_FUNC_CCUR, FLOAT_FUNC_CDBL and
      // FLOAT_FUNC_CSNG all become parseFloat.
      put(jsNames, BOOL_FUNC_CBOOL, "Boolean");
      put(jsNames, FLOAT_FUNC_ABS, "Math.abs");
      put(jsNames, FLOAT_FUNC_ATN, "Math.atan");
      put(jsNames, FLOAT_FUNC_CCUR, "parseFloat");
      put(jsNames, FLOAT_FUNC_CDBL, "parseFloat");
      put(jsNames, FLOAT_FUNC_CSNG, "parseFloat");
      put(jsNames, INT_FUNC_CBYTE, "CByte");
      put(jsNames, INT_FUNC_CINT, "Math.round");
      put(jsNames, INT_FUNC_CLNG, "Math.round");
      put(jsNames, INT_FUNC_FIX, "parseInt");
      put(jsNames, INT_FUNC_DATE_DIFF, "dateDiff");
      put(jsNames, INT_FUNC_DATE_PART, "datePart");
      put(jsNames, INT_FUNC_WEEKDAY, "Weekday");
      put(jsNames, CHR_FUNC_CHR, "Chr");
      put(jsNames, STR_FUNC_CSTR, "String");
      put(jsNames, STR_FUNC_FILTER, "Filter");
      put(jsNames, STR_FUNC_JOIN, "Join");
      put(jsNames, STR_FUNC_MONTHNAME, "MonthName");
      put(jsNames, STR_FUNC_SPACE, "Space");
      put(jsNames, STR_FUNC_STRING, "VBString");
      put(jsNames, STR_FUNC_STR_REVERSE, "StrReverse");
      put(jsNames, STR_FUNC_WEEKDAYNAME, "WeekdayName");
      put(jsNames, DATE_FUNC_CDATE, "parseDate");
      put(jsNames, DATE_FUNC_DATE_VALUE, "parseDate");
      put(jsNames, DATE_FUNC_DATE_ADD, "dateAdd");
      put(jsNames, ANY_EVAL, "eval");
      put(jsNames, ARRAY_FUNC, "new Array");

      // The entries share these Integer objects because Hashtable needs object values.
      Integer none = new Integer(0);
      Integer two = new Integer(2);
      Integer three = new Integer(3);

      // Zero-minimum entries are the built-ins that may stand in an expression without
      // parentheses.
      put(minArgs, DATE_FUNC_DATE, none);
      put(minArgs, DATE_FUNC_NOW, none);
      put(minArgs, DATE_FUNC_TIME, none);
      put(minArgs, FLOAT_FUNC_RND, none);
      put(minArgs, OBJ_ID_FUNC_GET_LOCALE, none);
      put(minArgs, ARRAY_FUNC, none);
      // Two or three are needed where the conversion reads further arguments, as DateSerial does
      // with elementAt(1) and elementAt(2).
      put(minArgs, STR_FUNC_LEFT, two);
      put(minArgs, STR_FUNC_RIGHT, two);
      put(minArgs, STR_FUNC_MID, two);
      put(minArgs, INT_FUNC_INSTR, two);
      put(minArgs, INT_FUNC_INSTR_REV, two);
      put(minArgs, STR_FUNC_STR_COMP, two);
      put(minArgs, STR_FUNC_STRING, two);
      put(minArgs, STR_FUNC_FILTER, two);
      put(minArgs, INT_FUNC_DATE_PART, two);
      put(minArgs, DER_FUNC_LOGN, two);
      put(minArgs, STR_FUNC_REPLACE, three);
      put(minArgs, INT_FUNC_RGB, three);
      put(minArgs, INT_FUNC_DATE_DIFF, three);
      put(minArgs, DATE_FUNC_DATE_ADD, three);
      put(minArgs, DATE_FUNC_DATE_SERIAL, three);
      put(minArgs, DATE_FUNC_TIME_SERIAL, three);

      // Keyed by token type; the values are the codes passed as datePart's first argument.
      put(dateParts, YEAR, "yyyy");
      put(dateParts, DATE_FUNC_DATE_PART, "d");
      put(dateParts, HOUR, "h");
      put(dateParts, MINUTE, "n");
      put(dateParts, SECOND, "s");
   }
}
