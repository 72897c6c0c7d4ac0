/*
 * Priority queue of ProcessingTasks that numbers each added task within its priority and, after
 * each successful add, saves the controller's post-processing tasks to a file. Before adding, it
 * may restore that task map from the same file, at most once, when the resume property is TRUE.
 * Tasks leave in ProcessingTask.compareTo order: lower Priority ordinal first, then lower order
 * number.
 */
package com.ralnoro.tools.installs.it;

import com.ralnoro.tools.installs.it.view.SSNResource;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Map;
import java.util.PriorityQueue;

public class ProcessingQueue extends PriorityQueue<ProcessingTask> {

  private static final long serialVersionUID = -438349810951997534L;

	protected SSNResource bundle = new SSNResource(getClass());
	protected SSNResource enBundle = SSNResource.EnglishResource(getClass());
	/**
	 * One counter per Priority value: three MID tasks get orders 0, 1 and 2. A HIGH task offered
	 * after them still polls first, because priority is compared before order.
	 */
	private int[] priorityCount = new int[ProcessingTask.Priority.values().length];
	private boolean alreadyExecuted = false;

	@Override
	public boolean add(ProcessingTask obj) {
		return offer(obj);
	}

	@Override
	public boolean offer(ProcessingTask obj) {

		boolean res = false;
		try {
			unserializeTasks();
		}
		catch (IOException e) {
			throw new InstallException(e.getMessage(), e);
		}
		catch (ClassNotFoundException e) {
			throw new InstallException(e.getMessage(), e);
		}
		// Null and any task equal to one already queued are refused with false, so the counter
		// advances only for tasks actually queued.
		if (obj != null && !contains(obj)) {
			obj.setOrder(priorityCount[obj.getPriority().ordinal()]++);
			res = super.offer(obj);

			if(res){
				try {
					serializeTasks();
				}
				catch (IOException e) {
					throw new InstallException(e.getMessage(), e);
				}
			}}
		return res;
	}
	
	@Override
	public ProcessingTask poll() {
		ProcessingTask obj = super.poll();
		return obj;
	}
	
	@SuppressWarnings({"unchecked", "rawtypes"})
	private void unserializeTasks() throws IOException, ClassNotFoundException{
		if (Controller.installProperties.getProperty("sdw.resume.chain").equals("TRUE") && !alreadyExecuted){  
			FileInputStream fileInput = new FileInputStream(Utils.joinPath(Controller.installProperties.getProperty("sdw.log.path"), "postProcessingTasks.ser"));
			try {
				ObjectInputStream in = new ObjectInputStream(fileInput);
				Controller.defaultController().setPostProcessingTasks((Map) in.readObject());
				in.close();
			}
			finally {
				fileInput.close();
			}
			// Set only after the file was read and closed without error, so a failed read is tried
			// again on the next offer.
			this.alreadyExecuted = true;
		}
	}
	
	private void serializeTasks() throws IOException{
		FileOutputStream fileOutput = new FileOutputStream(Utils.joinPath(Controller.installProperties.getProperty("sdw.log.path"), "postProcessingTasks.ser"));
		try {
			ObjectOutputStream out = new ObjectOutputStream(fileOutput);
			out.writeObject(Controller.defaultController().getPostProcessingTasks());
			out.close();
		}
		finally {
			fileOutput.close();
		}
		
	}
	
	
}
