/*
 * Builds a non-modal dialog whose label repeats the parent frame's title. The dialog is its own OK
 * listener, so pressing OK disposes the window.
 */
package com.ralbefen.xsqlparser;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Help | About dialog of FrmMain: the program's title and an OK button that closes it.
 */
public class FrmMain_AboutBox extends JDialog implements ActionListener {
	JLabel label1 = new JLabel();
	JButton button1 = new JButton("OK");

	public FrmMain_AboutBox(Frame parent) {
		super(parent, "About");
		// parent must be non-null, since its title is read here.
		label1.setText(parent.getTitle() + " - SQL SELECT to XML");
		label1.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
		button1.addActionListener(this);
		JPanel buttons = new JPanel();
		buttons.add(button1);
		getContentPane().add(label1, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		setResizable(false);
		// pack sizes the dialog to the bordered label and the button row; the dialog is not shown
		// here.
		pack();
	}

	//OK closes the dialog
	public void actionPerformed(ActionEvent e) {
		dispose();
	}
}
