package com.syvidor.kotzulla.octopus.kot_Classes.server;

/**
 * Builds JavaScript that addresses form elements by id; name is inserted unescaped, so it must not
 * contain a single quote.
 */
public class ScriptBuilder {

    public String readOnlyScript(String name) {
        return "document.getElementById('" + name + "').readOnly = true;";
    }

    public String disableScript(String name) {
        return "document.getElementById('" + name + "').disabled = true;";
    }

    public String hideScript(String name) {
        return "document.getElementById('" + name + "').style.display = 'none';";
    }

    public String setValueScript(String name, String value, boolean disabled, boolean readonly) {
        String result = "document.getElementById('" + name + "').value = '" + escapeJs(value) + "';";
        if (disabled) result += disableScript(name);
        if (readonly) result += readOnlyScript(name);
        return result;
    }

    // Экранирует значение для вставки в строковый литерал JavaScript в одинарных кавычках
    private String escapeJs(String value) {
        // Null becomes "null". Backslashes go first so the added escapes are not doubled, e.g.
        // it's becomes it\'s.
        return String.valueOf(value)
                .replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\n", "\\n")
                .replace("\r", "\\r");
    }
}
