package com.installshield.wizardx.ui;

import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.file.FileService;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Arrays;

/**
 * Stand-in for the wizard host (com.installshield): a modal dialog to pick a folder. It lists the
 * subfolders of the current folder ("..", the parent, first); a double click opens one, OK picks the
 * current folder, Cancel or closing the window picks none.
 */
public class DirectoryBrowser {
    private final Frame owner;
    private final String title;
    private final FileService fileService;
    private final String folderCaption;
    private int selectionType;
    private String current = ".";
    private String dirName;

    public DirectoryBrowser(Frame owner, String title, String filter, FileService fileService,
            String folderCaption) {
        this.owner = owner;
        this.title = title;
        this.fileService = fileService;
        this.folderCaption = folderCaption;
    }

    /** 1: folders are picked. */
    public void setSelectionType(int selectionType) {
        this.selectionType = selectionType;
    }

    public void setInitialDirectory(String directory) {
        File dir = new File(directory);
        while (dir != null && !dir.isDirectory()) {
            dir = dir.getAbsoluteFile().getParentFile();
        }
        current = dir == null ? "." : dir.getAbsolutePath();
    }

    /** The folder picked, or null. */
    public String dirName() {
        return dirName;
    }

    public void run() {
        final Dialog dialog = new Dialog(owner, title, true);
        final DirTextDisplay display = new DirTextDisplay();
        final IconListBox11 list = new IconListBox11();
        final FileStructure structure = new FileStructure();
        Button ok = new Button("OK");
        Button cancel = new Button("Cancel");
        Panel buttons = new Panel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        buttons.add(cancel);
        dialog.add(display, BorderLayout.NORTH);
        dialog.add(list, BorderLayout.CENTER);
        dialog.add(buttons, BorderLayout.SOUTH);
        dialog.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                dialog.dispose();
            }
        });
        list.addActionListener(e -> {
            String chosen = list.getSelectedItem();
            File next = chosen.equals("..") ? new File(current).getParentFile() : new File(current, chosen);
            if (next != null) {
                current = next.getAbsolutePath();
                display.show(current);
                list.show(structure.children(current));
            }
        });
        ok.addActionListener(e -> {
            dirName = current;
            dialog.dispose();
        });
        cancel.addActionListener(e -> dialog.dispose());
        display.show(current);
        list.show(structure.children(current));
        dialog.setSize(420, 320);
        dialog.setVisible(true);
    }

    /** An entry of the folder list. */
    static class IconBase11 {
        final String name;

        IconBase11(String name) {
            this.name = name;
        }
    }

    /** The folder list. */
    class IconListBox11 extends List {
        void show(IconBase11[] entries) {
            removeAll();
            for (IconBase11 entry : entries) {
                add(entry.name);
            }
        }
    }

    /** The line that shows the current folder. */
    class DirTextDisplay extends Label {
        void show(String directory) {
            setText(folderCaption + " " + directory);
        }
    }

    /** Reads the subfolders of a folder through the file service. */
    class FileStructure {
        IconBase11[] children(String directory) {
            String[] names;
            try {
                names = fileService.getDirectoryList(directory, FileService.DIRECTORIES);
            } catch (ServiceException e) {
                names = new String[0];
            }
            Arrays.sort(names, new Comparator());
            IconBase11[] entries = new IconBase11[names.length + 1];
            entries[0] = new IconBase11("..");
            for (int i = 0; i < names.length; i++) {
                entries[i + 1] = new IconBase11(names[i]);
            }
            return entries;
        }
    }

    /** Orders folder names without regard to case. */
    static class Comparator implements java.util.Comparator<String> {
        public int compare(String a, String b) {
            return a.compareToIgnoreCase(b);
        }
    }
}
