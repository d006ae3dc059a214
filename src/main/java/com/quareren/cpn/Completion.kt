package com.quareren.cpn

/** Completion candidates, each of which may span several arguments ("light blue"). */
class Completion(val strings: List<String>)
