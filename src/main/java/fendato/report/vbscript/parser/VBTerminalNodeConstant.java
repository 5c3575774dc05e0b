/*
 * Maps named VBScript constants to JavaScript literals or expressions. The node type picks the
 * table, and the value is matched case-insensitively.
 */
package fendato.report.vbscript.parser;

public class VBTerminalNodeConstant extends VBTerminalNode {

   public VBTerminalNodeConstant(int myType, String myValue) {
      super(myType, myValue);
   }


   public String convertToJS() {
      String jsCode = "";

      // The value is lowercased once so every comparison below ignores letter case. Matching is
      // still exact, so surrounding spaces prevent a match.
      String possibleValue = value.toLowerCase();

      // The type alone selects the table, so a name from one table is not recognized under another
      // type; for example, vbred under type 159 gives -2.
      switch (type) {
         case 159:   //  const bool
            if (possibleValue.equals("vbtrue")) {
               // vbtrue gives -1 and vbfalse gives 0, which are integer literals rather than
               // JavaScript true and false.
               jsCode = "-1";
            }
            else if (possibleValue.equals("vbfalse")) {
               jsCode = "0";
            }
            else {
               // Any other name under type 159 yields -2.
               jsCode = "-2";
            }
            break;
         case 160:   //  const color
            if (possibleValue.equals("vbblack")) {
               // Each color name maps to a fixed hex literal; for example, vbgreen gives 0xFF00.
               jsCode = "0x00";
            }
            else if (possibleValue.equals("vbred")) {
               jsCode = "0xFF";
            }
            else if (possibleValue.equals("vbgreen")) {
               jsCode = "0xFF00";
            }
            else if (possibleValue.equals("vbyellow")) {
               jsCode = "0xFFFF";
            }
            else if (possibleValue.equals("vbblue")) {
               jsCode = "0xFF0000";
            }
            else if (possibleValue.equals("vbmagenta")) {
               jsCode = "0xFF00FF";
            }
            else if (possibleValue.equals("vbcyan")) {
               jsCode = "0xFFFF00";
            }
            else if (possibleValue.equals("vbwhite")) {
               jsCode = "0xFFFFFF";
            }
            else {  // any other value is passed through unchanged
               // The passed-through text is the lowercased, trimmed value, so "MyColor " becomes
               // "mycolor".
               jsCode = possibleValue.trim();
            }
            break;
         case 161:   //  const dayofweek
            // Day names give 1 for Sunday through 7 for Saturday.
            if (possibleValue.equals("vbsunday")) {
               jsCode = "1";
            }
            else if (possibleValue.equals("vbmonday")) {
               jsCode = "2";
            }
            else if (possibleValue.equals("vbtuesday")) {
               jsCode = "3";
            }
            else if (possibleValue.equals("vbwednesday")) {
               jsCode = "4";
            }
            else if (possibleValue.equals("vbthursday")) {
               jsCode = "5";
            }
            else if (possibleValue.equals("vbfriday")) {
               jsCode = "6";
            }
            else if (possibleValue.equals("vbsaturday")) {
               jsCode = "7";
            }
            else if (possibleValue.equals("vbusesystemdayofweek")) {
               jsCode = "0";
            }
            else if (possibleValue.equals("vbfirstjan1")) {
               // These week-start names reuse the same numbers as the day names, so vbfirstjan1
               // and vbsunday both give 1.
               jsCode = "1";
            }
            else if (possibleValue.equals("vbfirstfourdays")) {
               jsCode = "2";
            }
            else if (possibleValue.equals("vbfirstfullweek")) {
               jsCode = "3";
            }
            else {
               jsCode = possibleValue.trim();
            }
            break;
         case 162:   //  const datetime
            // Format names map to 0 through 4 in the order listed.
            if (possibleValue.equals("vbgeneraldate")) {
               jsCode = "0";
            }
            else if (possibleValue.equals("vblongdate")) {
               jsCode = "1";
            }
            else if (possibleValue.equals("vbshortdate")) {
               jsCode = "2";
            }
            else if (possibleValue.equals("vblongtime")) {
               jsCode = "3";
            }
            else if (possibleValue.equals("vbshorttime")) {
               jsCode = "4";
            }
            else {
               jsCode = possibleValue.trim();
            }
            break;
         case 163:   //  const misc
            // These produce expressions built from Chr calls joined with "+", not literal
            // characters.
            if (possibleValue.equals("vbcr")) {
               jsCode = "Chr(13)";
            }
            else if (possibleValue.equals("vbcrlf")) {
               // vbcrlf and vbnewline produce the same two-call expression.
               jsCode = "Chr(13) + Chr(10)";
            }
            else if (possibleValue.equals("vbformfeed")) {
               jsCode = "Chr(12)";
            }
            else if (possibleValue.equals("vblf")) {
               jsCode = "Chr(10)";
            }
            else if (possibleValue.equals("vbnewline")) {
               jsCode = "Chr(13) + Chr(10)";
            }
            else if (possibleValue.equals("vbnullchar")) {
               jsCode = "Chr(0)";
            }
            else if (possibleValue.equals("vbnullstring")) {
               // vbnullstring is the only name in this table that becomes a string literal, an
               // empty pair of quotes.
               jsCode = "\"\"";
            }
            else if (possibleValue.equals("vbtab")) {
               jsCode = "Chr(9)";
            }
            else if (possibleValue.equals("vbverticaltab")) {
               jsCode = "Chr(11)";
            }
            else {
               jsCode = possibleValue.trim();
            }
            break;
         case 164:   //  const null
            // Every value of type 164 becomes null, whatever its text.
            jsCode = "null";
            break;
         // Any other type returns the empty string.
         default:
            break;
      }

      return jsCode;
   }
}
