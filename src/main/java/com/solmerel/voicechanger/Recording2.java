/*
 * Holds the four column values of one grabaciones row. Only the path, the date-time and the
 * duration have getters; RecordingAdapter reads those.
 */
package com.solmerel.voicechanger;

/**
 * One saved recording, one row of table grabaciones.
 */
public class Recording2 {

	private String ruta;
	private int seleccion;
	private String fechahora;
	private int duracion;

	public Recording2(String ruta, int seleccion, String fechahora, int duracion) {
		this.ruta = ruta;
		this.seleccion = seleccion;
		this.fechahora = fechahora;
		this.duracion = duracion;
	}

	public String getRuta() {
		return ruta;
	}

	public String getFechahora() {
		return fechahora;
	}

	public int getDuracion() {
		return duracion;
	}
}
