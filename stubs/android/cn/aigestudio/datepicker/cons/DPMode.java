// Stand-in for AigeStudio DatePicker's DPMode: the selection mode (the stand-in picks one day).
package cn.aigestudio.datepicker.cons;

public enum DPMode { SINGLE, MULTIPLE, NONE }
