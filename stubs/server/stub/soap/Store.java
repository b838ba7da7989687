/*
 * The stand-in server's data: tables of records (field -> value), loaded from the seed files
 * (every *.xml of the seed folder, one per part of the service), where each element under a
 * root is one record of the table that its name gives, its attributes the fields; <counter name="..." value="..."/> records number new things.
 */
package stub.soap;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

public class Store {

    private final Map<String, List<Map<String, String>>> tables = new LinkedHashMap<>();

    static Store load(String seedFolder) throws Exception {
        Store store = new Store();
        try (Stream<Path> files = Files.list(Paths.get(seedFolder))) {
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".xml")).sorted()::iterator) {
                store.load(SoapServer.parse(new String(Files.readAllBytes(file), "UTF-8")));
            }
        }
        return store;
    }

    private void load(Element root) {
        for (Node node = root.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                Map<String, String> record = new LinkedHashMap<>();
                NamedNodeMap attributes = node.getAttributes();
                for (int i = 0; i < attributes.getLength(); i++) {
                    record.put(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
                }
                rows(node.getNodeName()).add(record);
            }
        }
    }

    public synchronized List<Map<String, String>> rows(String table) {
        return tables.computeIfAbsent(table, t -> new ArrayList<>());
    }

    /** The records of a table whose fields equal the given field, value pairs. */
    public synchronized List<Map<String, String>> find(String table, String... fieldValues) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> record : rows(table)) {
            boolean match = true;
            for (int i = 0; i < fieldValues.length; i += 2) {
                match &= fieldValues[i + 1].equals(record.getOrDefault(fieldValues[i], ""));
            }
            if (match) {
                found.add(record);
            }
        }
        return found;
    }

    public Map<String, String> first(String table, String... fieldValues) {
        List<Map<String, String>> found = find(table, fieldValues);
        return found.isEmpty() ? null : found.get(0);
    }

    public synchronized Map<String, String> add(String table, Map<String, String> record) {
        rows(table).add(record);
        return record;
    }

    public synchronized boolean remove(String table, Map<String, String> record) {
        return rows(table).remove(record);
    }

    /** The next number of a counter record: its value, then one more. */
    public synchronized String next(String counter) {
        Map<String, String> record = first("counter", "name", counter);
        if (record == null) {
            record = add("counter", new LinkedHashMap<>(Map.of("name", counter, "value", "1")));
        }
        String value = record.get("value");
        record.put("value", String.valueOf(Long.parseLong(value) + 1));
        return value;
    }
}
