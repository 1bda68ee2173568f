package app.user

object CurrentUserResultMapper : (UserClient.Result) -> UserRepository.Result {
    override fun invoke(clientResult: UserClient.Result): UserRepository.Result =
        when (clientResult) {
            is UserClient.Result.Success -> {
                // A missing document arrives as Success(null) and becomes Error, same as a failed
                // read.
                when (val user = clientResult.user) {
                    null -> UserRepository.Result.Error
                    else -> UserRepository.Result.Success(user)
                }
            }

            UserClient.Result.Failure -> UserRepository.Result.Error
        }
}
