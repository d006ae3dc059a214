package com.quareren.cpn

class ChangeColorExecutor {
    companion object {
        /**
         * The words that complete the last argument, where the arguments from [start] on are the words typed so
         * far of one candidate.
         */
        fun completionStrings(completion: Completion, args: Array<out String>, start: Int): List<String> {
            val typed = args.drop(start)
            val last = typed.last()
            return completion.strings.map { it.split(' ') }
                .filter { words -> words.size >= typed.size && typed.dropLast(1).withIndex().all { words[it.index].equals(it.value, ignoreCase = true) } }
                .map { it[typed.size - 1] }
                .filter { it.startsWith(last, ignoreCase = true) && !it.equals(last, ignoreCase = true) }
                .distinct()
        }
    }
}
