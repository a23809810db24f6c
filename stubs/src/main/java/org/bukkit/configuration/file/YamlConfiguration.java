// Stand-in for Paper's YamlConfiguration, over snakeyaml: a YAML file as nested sections, with the
// comment lines above each key read on load and written on save.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.comments.CommentLine;
import org.yaml.snakeyaml.comments.CommentType;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.nodes.MappingNode;
import org.yaml.snakeyaml.nodes.Node;
import org.yaml.snakeyaml.nodes.NodeTuple;
import org.yaml.snakeyaml.nodes.ScalarNode;
import org.yaml.snakeyaml.nodes.Tag;
import org.yaml.snakeyaml.representer.Representer;

public class YamlConfiguration extends ConfigurationSection {

    /** Turns a value node into its Java value. */
    private static final class ValueConstructor extends SafeConstructor {

        ValueConstructor(LoaderOptions options) {
            super(options);
        }

        Object value(Node node) {
            return constructObject(node);
        }
    }

    /** Comment lines by full path; an empty line stands for a blank line. */
    private final Map<String, List<String>> comments = new HashMap<>();

    /** Reads the file; a missing or unreadable file gives an empty configuration. */
    public static YamlConfiguration loadConfiguration(File file) {
        // Any IOException here, not only a missing file, gives an empty configuration and nothing
        // is logged, whereas Bukkit logs read errors. YAML that fails to parse throws from here
        // instead of being logged.
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            return loadConfiguration(reader);
        } catch (IOException e) {
            return new YamlConfiguration();
        }
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        LoaderOptions options = new LoaderOptions();
        options.setProcessComments(true);
        YamlConfiguration config = new YamlConfiguration();
        if (new Yaml(options).compose(reader) instanceof MappingNode root) {
            config.read(config, "", root, new ValueConstructor(options));
        }
        return config;
    }

    private void read(ConfigurationSection section, String prefix, MappingNode node, ValueConstructor constructor) {
        for (NodeTuple tuple : node.getValue()) {
            String key = ((ScalarNode) tuple.getKeyNode()).getValue();
            // Only the block comments above a key are kept. Inline comments beside a value are
            // dropped, while Bukkit keeps them for getInlineComments.
            List<CommentLine> lines = tuple.getKeyNode().getBlockComments();
            if (lines != null && !lines.isEmpty()) {
                comments.put(prefix + key, lines.stream().map(line -> line.getCommentType() == CommentType.BLANK_LINE
                        ? "" : line.getValue().trim()).toList());
            }
            if (tuple.getValueNode() instanceof MappingNode child) {
                ConfigurationSection childSection = new ConfigurationSection();
                section.set(key, childSection);
                read(childSection, prefix + key + ".", child, constructor);
            } else {
                section.set(key, constructor.value(tuple.getValueNode()));
            }
        }
    }

    public List<String> getComments(String path) {
        return comments.getOrDefault(path, List.of());
    }

    public void setComments(String path, List<String> lines) {
        comments.put(path, lines);
    }

    public void save(File file) throws IOException {
        DumperOptions options = new DumperOptions();
        options.setProcessComments(true);
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        // No parent folders are created, so a save into a folder that does not exist fails.
        // Bukkit's save creates those folders first.
        try (Writer writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
            new Yaml(options).serialize(write(this, "", new Representer(options)), writer);
        }
    }

    private MappingNode write(ConfigurationSection section, String prefix, Representer representer) {
        List<NodeTuple> tuples = new ArrayList<>();
        for (String key : section.getKeys(false)) {
            Node keyNode = representer.represent(key);
            keyNode.setBlockComments(getComments(prefix + key).stream().map(line -> line.isEmpty()
                    ? new CommentLine(null, null, "", CommentType.BLANK_LINE)
                    : new CommentLine(null, null, " " + line, CommentType.BLOCK)).toList());
            Object value = section.get(key);
            tuples.add(new NodeTuple(keyNode, value instanceof ConfigurationSection child
                    ? write(child, prefix + key + ".", representer) : representer.represent(value)));
        }
        return new MappingNode(Tag.MAP, tuples, DumperOptions.FlowStyle.BLOCK);
    }
}
