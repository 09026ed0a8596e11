package foundation.schedule;

//定时器通用任务接口
public interface ITask {
	//执行定时刷新任务
	void exec();
}
