/*
 * Parser for Apex classes, interfaces, enums and triggers. It builds, through ApexTreeAdaptor, the
 * trees that the classes in parser.ast read; the child order of each node is part of that contract:
 *
 *   class/interface/enum  annotations, MODIFIERS, declared TYPE, superclass TYPE, interface TYPEs,
 *                         '{', members, '}'   (an explicit Object TYPE stands in for a missing
 *                         superclass when interfaces follow)
 *   MODIFIERS             one token per modifier; "with sharing" -> with_sharing
 *   FIELD                 MODIFIERS, TYPE, NAME, initializer        (one node per declarator)
 *   LOCAL_VAR             TYPE, NAME, initializer                   (one node per declarator)
 *   METHOD                annotations, MODIFIERS, return TYPE, NAME, PARAMETERs, BLOCK
 *   CONSTRUCTOR           annotations, MODIFIERS, NAME, PARAMETERs, BLOCK
 *   PARAMETER             TYPE, NAME
 *   PROPERTY              annotations, MODIFIERS, TYPE, NAME, PROPERTY_ACCESSORs
 *   PROPERTY_ACCESSOR     MODIFIERS, NAME (get/set), BLOCK if any
 *   trigger               sObject identifier, TYPE (trigger name), TriggerOptions, BLOCK
 *   TYPE                  NAME, type arguments as TYPEs; T[] is TYPE(T, NAME(ARRAY_TYPE))
 *   NAME                  the identifier tokens, no dots
 *   BLOCK                 '{', statements, '}'
 *   FOR / FOR_EACH        loop variable (LOCAL_VAR), ..., body
 *   EXPR_STMT             expression
 *   REFERENCE             NAME                         (a single name)
 *   METHOD_CALL           NAME, argument expressions
 *   QUALIFIED_REF         the chain's elements in order (a.b(1).c)
 *   SOQL_QUERY/SOSL_QUERY the query's tokens, bind expressions parsed; made from '['
 *
 * Keyword tokens that ApexTreeAdaptor maps to declaration classes (class, enum, interface, for,
 * trigger) never appear as leaves: where such a word is used as a name it becomes an IDENTIFIER.
 */
parser grammar ApexParser;

options {
  tokenVocab = Apex;
  output = AST;
}

@header {
package hr.alnotor.apexeditor.parser;

import hr.alnotor.apexeditor.parser.ast.Literal;
import hr.alnotor.apexeditor.parser.ast.NamedParam;
import hr.alnotor.apexeditor.parser.ast.TriggerOption;

import java.util.ArrayList;
import java.util.List;
}

@members {
  private final List<String> errorMessages = new ArrayList<String>();

  /** Messages of the syntax errors the parser reported and recovered from, in order. */
  public List<String> getErrorMessages() {
    return errorMessages;
  }

  /** Collects the messages instead of printing them to stderr. */
  @Override
  public void emitErrorMessage(String msg) {
    errorMessages.add(msg);
  }

  /** Reports a token the grammar skips because nothing can start with it at that place. */
  private void reportStray(Token t) {
    if (state.backtracking > 0)
      return;
    state.syntaxErrors++;
    String header = getSourceName() != null ? getSourceName() + " line " : "line ";
    emitErrorMessage(header + t.getLine() + ":" + t.getCharPositionInLine() + " extraneous input "
        + getTokenErrorDisplay(t));
  }

  /** True if the k-th token ahead is an identifier with this text, in any case. */
  private boolean isWord(int k, String word) {
    Token t = input.LT(k);
    return t != null && t.getType() == IDENTIFIER && word.equalsIgnoreCase(t.getText());
  }

  /**
   * A leaf for a token inside a query. Keyword tokens that the adaptor would turn into
   * declarations become identifiers.
   */
  private Object leaf(Token t) {
    switch (t.getType()) {
      case CLASS: case ENUM: case INTERFACE: case FOR: case TRIGGER:
        return adaptor.create(IDENTIFIER, t);
      default:
        return adaptor.create(t);
    }
  }

  /**
   * A single element stands alone, but for a call; a call or two or more elements make a
   * QUALIFIED_REF, in order (completion climbs to a chain or a lone reference, never to a call).
   */
  private Object chainTree(List<Object> elements) {
    if (elements.size() == 1 && adaptor.getType(elements.get(0)) != METHOD_CALL)
      return elements.get(0);
    Object chain = adaptor.create(QUALIFIED_REF, "QUALIFIED_REF");
    for (Object element : elements)
      adaptor.addChild(chain, element);
    return chain;
  }

  private Object arrayAccess(Token lbrack, Object array, Object index) {
    Object access = adaptor.create(ARRAY_ACCESS, lbrack);
    adaptor.addChild(access, array);
    adaptor.addChild(access, index);
    return access;
  }

  /** A SOQL ([SELECT ...]) or SOSL ([FIND ...]) node made from the '[' token. */
  private Object queryTree(Token lbrack, Token firstWord, List<Object> children) {
    boolean sosl = firstWord != null && "find".equalsIgnoreCase(firstWord.getText());
    Object query = adaptor.create(sosl ? SOSL_QUERY : SOQL_QUERY, lbrack);
    for (Object child : children)
      adaptor.addChild(query, child);
    return query;
  }

  private Object triggerOption(Token when, Token what) {
    CommonToken token = new CommonToken(when);
    token.setType(TRIGGER_OPTION);
    TriggerOption option = new TriggerOption(token);
    adaptor.addChild(option, adaptor.create(when));
    adaptor.addChild(option, adaptor.create(what));
    return option;
  }

  /** TYPE(NAME(error)) in place of a type that failed to parse, so declarations keep a type. */
  private Object errorType(Token start, RecognitionException re) {
    Object error = adaptor.errorNode(input, start, input.LT(-1), re);
    Object name = adaptor.create(NAME, "NAME");
    adaptor.addChild(name, error);
    Object type = adaptor.create(TYPE, "TYPE");
    adaptor.addChild(type, name);
    return type;
  }
}

// ---------------------------------------------------------------------------------------------
// Entry points
// ---------------------------------------------------------------------------------------------

/** A whole .cls or .trigger file: one class, interface, enum or trigger. */
compilation_unit
  : ( t=type_declaration trailing_input EOF -> $t
    | g=trigger_declaration trailing_input EOF -> $g
    )
  ;

/** Input after the declaration is skipped, reported once. */
trailing_input
@init {
  boolean reported = false;
}
  : ( t=any_token { if (!reported) { reportStray($t.start); reported = true; } } )* ->
  ;

any_token
  : ~EOF
  ;

/** A type on its own, e.g. "Map<String, List<Integer>>" (parsed from the system model too). */
type_declaration_ext
  : type_or_void
  ;

// ---------------------------------------------------------------------------------------------
// Declarations
// ---------------------------------------------------------------------------------------------

type_declaration
  : a+=annotation* m=modifiers
    ( k=CLASS n=ident tp=type_parameters? ext=extends_clause? impl=implements_clause[$ext.tree != null]? b=class_body
        -> ^($k $a* $m ^(TYPE ^(NAME $n) $tp?) $ext? $impl? $b)
    | k=INTERFACE n=ident tp=type_parameters? ie=interface_extends? b=class_body
        -> ^($k $a* $m ^(TYPE ^(NAME $n) $tp?) $ie? $b)
    | k=ENUM n=ident e=enum_body[$n.text]
        -> ^($k $a* $m ^(TYPE ^(NAME $n)) $e)
    )
  ;

type_parameters
  : LT type (COMMA type)* GT -> type+
  ;

extends_clause
  : EXTENDS! type
  ;

/** With no superclass before it, an Object type takes the superclass place. */
implements_clause[boolean hasSuper]
  : IMPLEMENTS t+=type (COMMA t+=type)*
    -> {hasSuper}? $t+
    -> ^(TYPE ^(NAME IDENTIFIER["Object"])) $t+
  ;

/** Extended interfaces are the interface's interfaces; Object is its superclass. */
interface_extends
  : EXTENDS t+=type (COMMA t+=type)* -> ^(TYPE ^(NAME IDENTIFIER["Object"])) $t+
  ;

class_body
  : LBRACE class_member* RBRACE
  ;

class_member
  : (annotation* modifiers (CLASS | INTERFACE | ENUM))=> type_declaration
  | (STATIC? LBRACE)=> (STATIC!)? block
  | (annotation* modifiers ident LPAREN)=> constructor_declaration
  | (annotation* modifiers type_or_void ident LPAREN)=> method_declaration
  | (annotation* modifiers type ident LBRACE)=> property_declaration
  | field_declaration
  | SEMI!
  | t=member_stray { reportStray($t.start); } -> ERROR[$t.start]
  ;

/** Tokens that can start no member. */
member_stray
  : RPAREN | RBRACK | COMMA | DOT | SAFE_DOT | COLON | TILDE | ASSIGN | EQ | EXACT_EQ | ARROW | NOT
  | NE | EXACT_NE | GT | GE | LT | LE | LSHIFT | PLUS | PLUS_ASSIGN | INC | MINUS | MINUS_ASSIGN
  | DEC | STAR | STAR_ASSIGN | SLASH | SLASH_ASSIGN | BITAND | AND | AND_ASSIGN | BITOR | OR
  | OR_ASSIGN | BITXOR | XOR_ASSIGN | QUESTION | NULL_COALESCE | LPAREN | LBRACK
  | INTEGER_LITERAL | FLOAT_LITERAL | STRING_LITERAL | TRUE | FALSE | NULL
  | IF | ELSE | FOR | WHILE | DO | TRY | CATCH | FINALLY | RETURN | THROW | BREAK | CONTINUE
  | SWITCH | ON | NEW | THIS | SUPER | INSERT | UPDATE | DELETE | UNDELETE | UPSERT | MERGE
  | EXTENDS | IMPLEMENTS | INSTANCEOF | SHARING
  ;

constructor_declaration
  : a+=annotation* m=modifiers n=ident LPAREN p=formal_parameters? RPAREN b=block
    -> ^(CONSTRUCTOR[$n.start] $a* $m ^(NAME $n) $p? $b)
  ;

method_declaration
  : a+=annotation* m=modifiers t=type_or_void n=ident LPAREN p=formal_parameters? RPAREN
    ( b=block -> ^(METHOD[$n.start] $a* $m $t ^(NAME $n) $p? $b)
    | SEMI    -> ^(METHOD[$n.start] $a* $m $t ^(NAME $n) $p?)
    )
  ;

formal_parameters
  : formal_parameter (COMMA! formal_parameter)*
  ;

formal_parameter
  : FINAL? t=type n=ident -> ^(PARAMETER[$n.start] $t ^(NAME $n))
  ;

property_declaration
  : a+=annotation* m=modifiers t=type n=ident LBRACE acc+=property_accessor* RBRACE
    -> ^(PROPERTY[$n.start] $a* $m $t ^(NAME $n) $acc*)
  ;

property_accessor
  : m=modifiers k=accessor_keyword
    ( b=block -> ^(PROPERTY_ACCESSOR[$k.start] $m ^(NAME $k) $b)
    | SEMI    -> ^(PROPERTY_ACCESSOR[$k.start] $m ^(NAME $k))
    )
  ;

field_declaration
  : annotation* m=modifiers t=type d+=variable_declarator (COMMA d+=variable_declarator)* SEMI
    -> ^(FIELD[$t.start] $m $t $d)+
  ;

variable_declarator
  : n=ident (ASSIGN e=expression)? -> ^(NAME $n) $e?
  ;

enum_body[String enumName]
  : LBRACE (enum_constant[$enumName] (COMMA enum_constant[$enumName])* COMMA?)? SEMI? RBRACE
    -> LBRACE enum_constant* RBRACE
  ;

/** An enum value is a public static final field of the enum's type. */
enum_constant[String enumName]
  : n=ident
    -> ^(FIELD[$n.start]
          ^(MODIFIERS PUBLIC["public"] STATIC["static"] FINAL["final"])
          ^(TYPE ^(NAME IDENTIFIER[$enumName]))
          ^(NAME $n))
  ;

trigger_declaration
  : k=TRIGGER n=ident ON s=ident LPAREN o+=trigger_option (COMMA o+=trigger_option)* RPAREN b=block
    -> ^($k $s ^(TYPE ^(NAME $n)) $o+ $b)
  ;

trigger_option
  : w=trigger_timing e=trigger_event -> { triggerOption($w.start, $e.start) }
  ;

accessor_keyword
  : GET | SET
  ;

trigger_timing
  : BEFORE | AFTER
  ;

trigger_event
  : INSERT | UPDATE | DELETE | UNDELETE
  ;

annotation
  : at=AT n=ident ( LPAREN annotation_params? RPAREN )?
    -> ^(ANNOTATION[$at] ^(NAME $n) annotation_params?)
  ;

annotation_params
  : (ident ASSIGN)=> annotation_param ((COMMA!)? annotation_param)*
  | expression
  ;

annotation_param
  : k=ident ASSIGN v=expression -> ^(ASSIGN<NamedParam> $k $v)
  ;

/** Modifiers in any order; with/without sharing become one child each. */
modifiers
  : modifier* -> ^(MODIFIERS modifier*)
  ;

modifier
  : PUBLIC | PRIVATE | PROTECTED | GLOBAL | STATIC | FINAL | OVERRIDE | VIRTUAL | ABSTRACT
  | TRANSIENT | TESTMETHOD | WEBSERVICE
  | w=WITH SHARING -> WITH[$w, "with_sharing"]
  | w=WITHOUT SHARING -> WITHOUT[$w, "without_sharing"]
  | INHERITED SHARING ->
  ;
  // Modifiers maps each child's text to a Modifier, so no error node may become a child.
  catch [RecognitionException re] {
    reportError(re);
    recover(input, re);
    retval.tree = null;
  }

// ---------------------------------------------------------------------------------------------
// Types and names
// ---------------------------------------------------------------------------------------------

type_or_void
  : type
  | v=VOID -> ^(TYPE ^(NAME $v))
  ;

/** Account[] is the type List<Account>: TYPE(Account, NAME(ARRAY_TYPE)). */
type
  : (c=class_type -> $c)
    ( options { greedy = true; } : lb=LBRACK RBRACK -> ^(TYPE $type ^(NAME ARRAY_TYPE[$lb])) )*
  ;
  catch [RecognitionException re] {
    reportError(re);
    recover(input, re);
    retval.tree = errorType(retval.start, re);
  }

class_type
  : n+=ident (DOT n+=ident)* (LT a+=type (COMMA a+=type)* GT)?
    -> ^(TYPE ^(NAME $n+) $a*)
  ;

/** A name; a few context words serve as names too (Set, Trigger.new, get). */
ident
  : IDENTIFIER
  | k=soft_keyword -> IDENTIFIER[$k.start]
  ;

soft_keyword
  : GET | SET | BEFORE | AFTER | TRIGGER | WHEN
  ;

/** After a dot any word is a name: Database.insert, Trigger.new, Account.class. */
ident_any
  : IDENTIFIER
  | k=any_keyword -> IDENTIFIER[$k.start]
  ;

any_keyword
  : GET | SET | BEFORE | AFTER | TRIGGER | WHEN | ABSTRACT | BREAK | CATCH | CLASS | CONTINUE
      | DELETE | DO | ELSE | ENUM | EXTENDS | FALSE | FINAL | FINALLY | FOR | GLOBAL | IF
      | IMPLEMENTS | INHERITED | INSERT | INSTANCEOF | INTERFACE | MERGE | NEW | NULL | ON
      | OVERRIDE | PRIVATE | PROTECTED | PUBLIC | RETURN | SHARING | STATIC | SUPER | SWITCH
      | TESTMETHOD | THIS | THROW | TRANSIENT | TRUE | TRY | UNDELETE | UPDATE | UPSERT | VIRTUAL
  | VOID | WEBSERVICE | WHILE | WITH | WITHOUT
  ;

// ---------------------------------------------------------------------------------------------
// Statements
// ---------------------------------------------------------------------------------------------

block
  : lb=LBRACE s+=block_statement* rb=RBRACE -> ^(BLOCK[$lb] $lb $s* $rb)
  ;

block_statement
  : (FINAL? type ident)=> local_variable_declaration SEMI!
  | statement
  | t=statement_stray { reportStray($t.start); } -> ERROR[$t.start]
  ;

/** Tokens that can start no statement. */
statement_stray
  : RPAREN | RBRACK | COMMA | DOT | SAFE_DOT | COLON | ASSIGN | EQ | EXACT_EQ | ARROW
  | NE | EXACT_NE | GT | GE | LT | LE | LSHIFT | PLUS_ASSIGN | MINUS_ASSIGN
  | STAR | STAR_ASSIGN | SLASH | SLASH_ASSIGN | BITAND | AND | AND_ASSIGN | BITOR | OR
  | OR_ASSIGN | BITXOR | XOR_ASSIGN | QUESTION | NULL_COALESCE
  | ELSE | CATCH | FINALLY | ON | EXTENDS | IMPLEMENTS | INSTANCEOF | SHARING | WITH | WITHOUT
  | INHERITED | PUBLIC | PRIVATE | PROTECTED | GLOBAL | STATIC | OVERRIDE | VIRTUAL | ABSTRACT
  | TRANSIENT | TESTMETHOD | WEBSERVICE | VOID | CLASS | INTERFACE | ENUM | AT
  ;

local_variable_declaration
  : FINAL? t=type d+=variable_declarator (COMMA d+=variable_declarator)*
    -> ^(LOCAL_VAR[$t.start] $t $d)+
  ;

statement
  : block
  | IF^ par_expression statement (options { greedy = true; } : ELSE! statement)?
  | for_statement
  | WHILE^ par_expression statement
  | DO^ statement WHILE! par_expression SEMI!
  | TRY^ block (options { greedy = true; } : catch_clause)* (options { greedy = true; } : finally_clause)?
  | switch_statement
  | RETURN^ expression? SEMI!
  | THROW^ expression SEMI!
  | BREAK^ SEMI!
  | CONTINUE^ SEMI!
  | dml_statement
  | SEMI!
  | e=expression SEMI -> ^(EXPR_STMT[$e.start] $e)
  ;

par_expression
  : LPAREN! expression RPAREN!
  ;

for_statement
  : f=FOR LPAREN
    ( (FINAL? type ident COLON)=> FINAL? t=type n=ident COLON e=expression RPAREN s=statement
        -> ^(FOR_EACH[$f] ^(LOCAL_VAR[$t.start] $t ^(NAME $n)) $e $s)
    | i=for_init? SEMI c=expression? SEMI u=expression_list? RPAREN s=statement
        -> ^($f $i? $c? $u? $s)
    )
  ;

for_init
  : (FINAL? type ident)=> local_variable_declaration
  | expression_list
  ;

expression_list
  : expression (COMMA! expression)*
  ;

catch_clause
  : c=CATCH LPAREN FINAL? t=type n=ident RPAREN lb=LBRACE s+=block_statement* rb=RBRACE
    -> ^($c ^(BLOCK[$lb] ^(LOCAL_VAR[$t.start] $t ^(NAME $n)) $lb $s* $rb))
  ;

finally_clause
  : FINALLY^ block
  ;

switch_statement
  : SWITCH^ ON! expression LBRACE! when_clause* RBRACE!
  ;

when_clause
  : WHEN^ when_values block
  ;

when_values
  : ELSE
  | when_value (COMMA! when_value)*
  ;

when_value
  : (type ident)=> t=type n=ident -> ^(LOCAL_VAR[$t.start] $t ^(NAME $n))
  | expression
  ;

/** insert/update/delete/undelete x; upsert x [field]; merge master duplicates; "as user/system" */
dml_statement
  : k=trigger_event dml_access_mode? e+=expression SEMI -> ^($k $e+)
  | u=upsert_keyword dml_access_mode? e+=expression e+=dml_field? SEMI -> ^($u $e+)
  ;

upsert_keyword
  : UPSERT | MERGE
  ;

/** upsert's external id field (Account.Fields.Code__c) or merge's duplicate record */
dml_field
@init {
  List<Object> elements = new ArrayList<Object>();
}
  : n=ident { elements.add(adaptor.create(REFERENCE, $n.start)); adaptor.addChild(elements.get(0), adaptor.becomeRoot(adaptor.create(NAME, "NAME"), $n.tree)); }
    ( DOT s=selector { elements.add($s.tree); } )*
    -> { chainTree(elements) }
  ;

dml_access_mode
  : { isWord(1, "as") && (isWord(2, "user") || isWord(2, "system")) }?=> IDENTIFIER IDENTIFIER ->
  ;

// ---------------------------------------------------------------------------------------------
// Expressions
// ---------------------------------------------------------------------------------------------

expression
  : conditional_expression (assignment_operator^ expression)?
  ;

assignment_operator
  : ASSIGN | PLUS_ASSIGN | MINUS_ASSIGN | STAR_ASSIGN | SLASH_ASSIGN | AND_ASSIGN | OR_ASSIGN
  | XOR_ASSIGN
  ;

conditional_expression
  : null_coalescing_expression (QUESTION^ expression COLON! conditional_expression)?
  ;

null_coalescing_expression
  : or_expression (NULL_COALESCE^ or_expression)*
  ;

or_expression
  : and_expression (OR^ and_expression)*
  ;

and_expression
  : bit_or_expression (AND^ bit_or_expression)*
  ;

bit_or_expression
  : bit_xor_expression (BITOR^ bit_xor_expression)*
  ;

bit_xor_expression
  : bit_and_expression (BITXOR^ bit_and_expression)*
  ;

bit_and_expression
  : equality_expression (BITAND^ equality_expression)*
  ;

equality_expression
  : instanceof_expression ((EQ | NE | EXACT_EQ | EXACT_NE)^ instanceof_expression)*
  ;

instanceof_expression
  : relational_expression (INSTANCEOF^ type)?
  ;

relational_expression
  : shift_expression ((LT | GT | LE | GE)^ shift_expression)*
  ;

shift_expression
  : additive_expression (shift_operator^ additive_expression)*
  ;

shift_operator
  : LSHIFT
  | (GT GT GT)=> g=GT GT GT -> URSHIFT[$g, ">>>"]
  | (GT GT)=> g=GT GT -> RSHIFT[$g, ">>"]
  ;

additive_expression
  : multiplicative_expression ((PLUS | MINUS)^ multiplicative_expression)*
  ;

multiplicative_expression
  : unary_expression ((STAR | SLASH)^ unary_expression)*
  ;

unary_expression
  : p=PLUS u=unary_expression -> ^(UNARY_PLUS[$p] $u)
  | m=MINUS u=unary_expression -> ^(UNARY_MINUS[$m] $u)
  | i=INC u=unary_expression -> ^(PRE_INC[$i] $u)
  | d=DEC u=unary_expression -> ^(PRE_DEC[$d] $u)
  | unary_not_plus_minus
  ;

unary_not_plus_minus
  : NOT^ unary_expression
  | TILDE^ unary_expression
  | (LPAREN type RPAREN unary_not_plus_minus)=> cast_expression
  | postfix_expression
  ;

cast_expression
  : lp=LPAREN t=type RPAREN u=unary_not_plus_minus -> ^(CAST[$lp] $t $u)
  ;

postfix_expression
  : c=chain
    ( i=INC -> ^(POST_INC[$i] $c)
    | d=DEC -> ^(POST_DEC[$d] $c)
    |       -> $c
    )
  ;

/**
 * A primary and its selectors: a.b(1).c is QUALIFIED_REF(REFERENCE a, METHOD_CALL b, REFERENCE c).
 * An index wraps the element before it: a[0].b is QUALIFIED_REF(ARRAY_ACCESS(a, 0), REFERENCE b).
 */
chain
@init {
  List<Object> elements = new ArrayList<Object>();
}
  : p=primary { elements.add($p.tree); }
    ( options { k = 1; greedy = true; }
    : (DOT | SAFE_DOT) s=selector { elements.add($s.tree); }
    | lb=LBRACK x=expression RBRACK
        { int last = elements.size() - 1; elements.set(last, arrayAccess($lb, elements.get(last), $x.tree)); }
    )*
    -> { chainTree(elements) }
  ;

selector
  : n=ident_any
    ( options { k = 1; }
    : (LPAREN)=> a=arguments -> ^(METHOD_CALL[$n.start] ^(NAME $n) $a?)
    |             -> ^(REFERENCE[$n.start] ^(NAME $n))
    )
  ;

arguments
  : LPAREN (expression (COMMA expression)*)? RPAREN -> expression*
  ;

primary
  : literal
  | LPAREN! expression RPAREN!
  | query
  | creator
  | (class_type DOT CLASS)=> t=class_type DOT c=CLASS -> ^(REFERENCE[$c] $t ^(NAME IDENTIFIER[$c]))
  | k=this_or_super
    ( options { k = 1; }
    : (LPAREN)=> a=arguments -> ^(METHOD_CALL[$k.start] ^(NAME $k) $a?)
    |             -> ^(REFERENCE[$k.start] ^(NAME $k))
    )
  | n=ident
    ( options { k = 1; }
    : (LPAREN)=> a=arguments -> ^(METHOD_CALL[$n.start] ^(NAME $n) $a?)
    |             -> ^(REFERENCE[$n.start] ^(NAME $n))
    )
  ;

literal
  : INTEGER_LITERAL<Literal>
  | FLOAT_LITERAL<Literal>
  | STRING_LITERAL<Literal>
  | TRUE<Literal>
  | FALSE<Literal>
  | NULL<Literal>
  ;

/**
 * new Foo(args), new Account(Name = 'x'), new String[5], new String[]{...}, new List<Id>{...},
 * new Map<String, Integer>{'a' => 1}
 */
creator
  : k=NEW t=class_type
    ( a=arguments -> ^($k $t $a?)
    | lb=LBRACK x=expression? RBRACK (options { k = 1; greedy = true; } : i=collection_initializer)?
        -> ^($k ^(TYPE $t ^(NAME ARRAY_TYPE[$lb])) $x? $i?)
    | i=collection_initializer -> ^($k $t $i)
    )
  ;

collection_initializer
  : lb=LBRACE (collection_element (COMMA collection_element)*)? RBRACE
    -> ^(INIT_LIST[$lb] collection_element*)
  ;

collection_element
  : expression (ARROW^ expression)?
  ;

/**
 * [SELECT ...] and [FIND ...]: the tokens stay leaves, except ":expr" bind expressions, which are
 * parsed so that their names resolve.
 */
query
@init {
  List<Object> children = new ArrayList<Object>();
  Token first = null;
}
  : lb=LBRACK { first = input.LT(1); }
    ( c=COLON x=chain { children.add(leaf($c)); children.add($x.tree); }
    | ob=LBRACE { children.add(leaf($ob)); }
      (bt=query_brace_token { children.add(leaf($bt.start)); })*
      cb=RBRACE { children.add(leaf($cb)); }
    | t=query_token { children.add(leaf($t.start)); }
    )*
    rb=RBRACK { children.add(leaf($rb)); }
    -> { queryTree($lb, first, children) }
  ;

query_token
  : ~(RBRACK | COLON | SEMI | LBRACK | LBRACE | RBRACE)
  ;

/** Inside a SOSL search term in braces: [FIND {Acme} ...] */
query_brace_token
  : ~(RBRACE | SEMI)
  ;

this_or_super
  : THIS | SUPER
  ;
