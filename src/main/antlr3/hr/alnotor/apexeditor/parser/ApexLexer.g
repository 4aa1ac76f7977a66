/*
 * Lexer for Apex classes and triggers.
 *
 * Token type numbers come from imports/Apex.tokens (shared with ApexParser.g): the AST classes,
 * ApexTreeAdaptor and the editor read several of them as literals, so they must not move.
 *
 * Keywords are case-insensitive: every word is lexed by IDENTIFIER and then looked up, lower-cased,
 * in KEYWORDS. Comments go to channel 1, where DocCollectingTokenStream collects them for the next
 * identifier; whitespace is hidden. Every token is a TokenWithDocumentation.
 */
lexer grammar ApexLexer;

options {
  tokenVocab = Apex;
}

@header {
package hr.alnotor.apexeditor.parser;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
}

@members {
  /** Channel of comments; DocCollectingTokenStream reads it. */
  public static final int COMMENT_CHANNEL = 1;

  private static final Map<String, Integer> KEYWORDS = new HashMap<String, Integer>();

  private static void keyword(String word, int type) {
    KEYWORDS.put(word, type);
  }

  static {
    keyword("abstract", ABSTRACT);
    keyword("after", AFTER);
    keyword("before", BEFORE);
    keyword("break", BREAK);
    keyword("catch", CATCH);
    keyword("class", CLASS);
    keyword("continue", CONTINUE);
    keyword("delete", DELETE);
    keyword("do", DO);
    keyword("else", ELSE);
    keyword("enum", ENUM);
    keyword("extends", EXTENDS);
    keyword("false", FALSE);
    keyword("final", FINAL);
    keyword("finally", FINALLY);
    keyword("for", FOR);
    keyword("get", GET);
    keyword("global", GLOBAL);
    keyword("if", IF);
    keyword("implements", IMPLEMENTS);
    keyword("inherited", INHERITED);
    keyword("insert", INSERT);
    keyword("instanceof", INSTANCEOF);
    keyword("interface", INTERFACE);
    keyword("merge", MERGE);
    keyword("new", NEW);
    keyword("null", NULL);
    keyword("on", ON);
    keyword("override", OVERRIDE);
    keyword("private", PRIVATE);
    keyword("protected", PROTECTED);
    keyword("public", PUBLIC);
    keyword("return", RETURN);
    keyword("set", SET);
    keyword("sharing", SHARING);
    keyword("static", STATIC);
    keyword("super", SUPER);
    keyword("switch", SWITCH);
    keyword("testmethod", TESTMETHOD);
    keyword("this", THIS);
    keyword("throw", THROW);
    keyword("transient", TRANSIENT);
    keyword("trigger", TRIGGER);
    keyword("true", TRUE);
    keyword("try", TRY);
    keyword("undelete", UNDELETE);
    keyword("update", UPDATE);
    keyword("upsert", UPSERT);
    keyword("virtual", VIRTUAL);
    keyword("void", VOID);
    keyword("webservice", WEBSERVICE);
    keyword("when", WHEN);
    keyword("while", WHILE);
    keyword("with", WITH);
    keyword("without", WITHOUT);
  }

  /** The keyword type of a word in any case, or IDENTIFIER. */
  public static int keywordType(String word) {
    Integer type = KEYWORDS.get(word.toLowerCase(Locale.ROOT));
    return type != null ? type.intValue() : IDENTIFIER;
  }

  /** Emits a TokenWithDocumentation so that comment text can be attached to it later. */
  @Override
  public Token emit() {
    TokenWithDocumentation t = new TokenWithDocumentation(input, state.type, state.channel,
        state.tokenStartCharIndex, getCharIndex() - 1);
    t.setLine(state.tokenStartLine);
    t.setText(state.text);
    t.setCharPositionInLine(state.tokenStartCharPositionInLine);
    emit(t);
    return t;
  }
}

IDENTIFIER
  : ('a'..'z' | 'A'..'Z' | '_') ('a'..'z' | 'A'..'Z' | '0'..'9' | '_')*
    { $type = keywordType(getText()); }
  ;

// 12, 12L (Long) and 1.5, 1.5d, 2d (Decimal/Double) -> FLOAT_LITERAL
INTEGER_LITERAL
  : ('0'..'9')+
    ( ('l' | 'L')
    | ('.' '0'..'9')=> '.' ('0'..'9')+ ('d' | 'D')? { $type = FLOAT_LITERAL; }
    | ('d' | 'D') { $type = FLOAT_LITERAL; }
    )?
  ;

STRING_LITERAL
  : '\'' ( '\\' . | ~('\'' | '\\' | '\n' | '\r') )* '\''
  ;

COMMENT
  : '/*' ( options { greedy = false; } : . )* '*/' { $channel = COMMENT_CHANNEL; }
  ;

LINE_COMMENT
  : '//' ~('\n' | '\r')* { $channel = COMMENT_CHANNEL; }
  ;

WS
  : (' ' | '\t' | '\r' | '\n' | '\f')+ { $channel = HIDDEN; }
  ;

LPAREN        : '(' ;
RPAREN        : ')' ;
LBRACE        : '{' ;
RBRACE        : '}' ;
LBRACK        : '[' ;
RBRACK        : ']' ;
SEMI          : ';' ;
COMMA         : ',' ;
DOT           : '.' ;
AT            : '@' ;
COLON         : ':' ;
TILDE         : '~' ;

ASSIGN        : '=' ;
EQ            : '==' ;
EXACT_EQ      : '===' ;
ARROW         : '=>' ;
NOT           : '!' ;
NE            : '!=' | '<>' ;
EXACT_NE      : '!==' ;
// '>' is never joined with a following '>' here: "List<List<Id>>" needs two GT tokens, and
// the parser builds '>>' and '>>>' from them.
GT            : '>' ;
GE            : '>=' ;
LT            : '<' ;
LE            : '<=' ;
LSHIFT        : '<<' ;
PLUS          : '+' ;
PLUS_ASSIGN   : '+=' ;
INC           : '++' ;
MINUS         : '-' ;
MINUS_ASSIGN  : '-=' ;
DEC           : '--' ;
STAR          : '*' ;
STAR_ASSIGN   : '*=' ;
SLASH         : '/' ;
SLASH_ASSIGN  : '/=' ;
BITAND        : '&' ;
AND           : '&&' ;
AND_ASSIGN    : '&=' ;
BITOR         : '|' ;
OR            : '||' ;
OR_ASSIGN     : '|=' ;
BITXOR        : '^' ;
XOR_ASSIGN    : '^=' ;
QUESTION      : '?' ;
SAFE_DOT      : '?.' ;
NULL_COALESCE : '??' ;
